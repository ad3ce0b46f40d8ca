/*
 * Holds the settings for one media pick: a media type, a minimum and maximum count, a request code
 * and a list of media models. Each setter returns the same instance, so calls can be chained. Only
 * the type, min and max are written to a parcel, so the request code and list must be read from
 * the object itself before it is sent.
 */
package com.nornerix.assistant.helper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {

    public static final int RESULT_OK = 1000;
    public static final String PICKER_MEDIA = "PickerMediaOptions";
    public static final String PICKER_MEDIA_DATA = "PickerMedia";
    public static final int DEFAULT_REQUEST_CODE = 1001;

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    /**
     * One of the three TYPE_ constants, picture unless audio() or video() changes it.
     */
    private int type = TYPE_PICTURE;
    private int min = 1;
    private int max = 1;
    private int requestCode = DEFAULT_REQUEST_CODE;
    /**
     * This list is final and only refilled in place, so a reference from getPickerData stays tied
     * to this instance.
     */
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }

    /**
     * Reads the three ints in the order writeToParcel writes them. requestCode stays 1001 and
     * pickerData stays empty here, because neither is in the parcel.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
    }

    public PickerMediaParameter audio() {
        this.type = TYPE_AUDIO;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getType() {
        return type;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    /**
     * Clears the list, then copies the given entries into it, so calling this twice keeps only the
     * second list. A null argument throws at addAll after the list has already been cleared.
     */
    public PickerMediaParameter pickerData(List<MediaModel> pickerData) {
        this.pickerData.clear();
        this.pickerData.addAll(pickerData);
        return this;
    }

    public PickerMediaParameter picture() {
        this.type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = TYPE_VIDEO;
        return this;
    }

    /**
     * Writes only type, min and max, in the order the parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
    }

    public static final Parcelable.Creator<PickerMediaParameter> CREATOR =
            new Parcelable.Creator<PickerMediaParameter>() {
                @Override
                public PickerMediaParameter createFromParcel(Parcel source) {
                    return new PickerMediaParameter(source);
                }

                @Override
                public PickerMediaParameter[] newArray(int size) {
                    return new PickerMediaParameter[size];
                }
            };
}
