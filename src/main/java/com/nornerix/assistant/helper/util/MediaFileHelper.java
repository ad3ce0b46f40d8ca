package com.nornerix.assistant.helper.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.nornerix.assistant.helper.entity.MediaModel;

import java.util.ArrayList;

/**
 * The pickers' media lists and the media-store notice after a file is saved.
 */
public class MediaFileHelper {

    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<MediaModel> list);
    }

    public static void loadImages(Activity activity, MediaLoadCallback callback) {
        MediaLoader.loadImages(activity, callback::onMediaLoaded);
    }

    public static void loadVideos(Activity activity, MediaLoadCallback callback) {
        MediaLoader.loadVideos(activity, callback::onMediaLoaded);
    }

    /**
     * Tells the media store about a saved file so galleries list it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
