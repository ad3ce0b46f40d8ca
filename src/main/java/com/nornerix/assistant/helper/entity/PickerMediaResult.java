/*
 * Collects what one media pick returned: the request code it was started with and the chosen
 * media. isPicker turns true only after addData is called.
 */
package com.nornerix.assistant.helper.entity;

import java.util.ArrayList;

public class PickerMediaResult {

    private final int requestCode;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Replaces any earlier data and marks the result as a real pick, even if the list passed in is
     * empty.
     */
    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        resultData.clear();
        resultData.addAll(data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }

}
