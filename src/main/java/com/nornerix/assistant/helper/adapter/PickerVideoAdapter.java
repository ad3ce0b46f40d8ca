package com.nornerix.assistant.helper.adapter;

import com.nornerix.assistant.helper.entity.MediaModel;

import java.util.ArrayList;

/**
 * The image grid's twin for videos.
 */
public class PickerVideoAdapter extends PickpicAdpter {

    public interface OnItemSelectListener extends PickpicAdpter.OnItemSelectListener {
    }

    public PickerVideoAdapter(ArrayList<MediaModel> data) {
        super(data);
    }

    public void setData(ArrayList<MediaModel> data) {
        setList(data);
    }
}
