package com.nornerix.assistant.helper.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nornerix.assistant.helper.entity.MediaModel;

import java.util.ArrayList;

/**
 * Reads images, videos or audio from the media store, newest first, off the main thread; the
 * callback runs on the main thread.
 */
public class MediaLoader {

    public interface Callback {
        void onLoaded(ArrayList<MediaModel> data);
    }

    public static void loadImages(Activity activity, Callback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void loadVideos(Activity activity, Callback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void loadAudios(Activity activity, Callback callback) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback);
    }

    private static void load(Activity activity, Uri uri, Callback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> data = query(activity, uri);
            activity.runOnUiThread(() -> callback.onLoaded(data));
        }).start();
    }

    private static ArrayList<MediaModel> query(Context context, Uri uri) {
        ArrayList<MediaModel> data = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                data.add(new MediaModel(text(cursor, MediaStore.MediaColumns.DISPLAY_NAME),
                        text(cursor, MediaStore.MediaColumns.DATA),
                        number(cursor, MediaStore.MediaColumns.SIZE),
                        (int) number(cursor, "width"),
                        (int) number(cursor, "height")));
            }
        }
        return data;
    }

    /** Audio rows have no width or height: a missing column reads 0. */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
