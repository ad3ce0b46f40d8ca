package com.nornerix.assistant.helper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One row of the media store: an image, a video or an audio file. Serializable for the screens that
 * read it with getSerializableExtra, Parcelable for the picker's lists.
 */
public class MediaModel implements Serializable, Parcelable {
    private final String name;
    private final String path;
    /** Size in bytes. */
    private final long sizeV;
    private final int width;
    private final int height;

    public MediaModel(String name, String path, long sizeV, int width, int height) {
        this.name = name;
        this.path = path;
        this.sizeV = sizeV;
        this.width = width;
        this.height = height;
    }

    protected MediaModel(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readInt(), in.readInt());
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSizeV() {
        return sizeV;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(sizeV);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
