/*
 * A fake content provider, registered under the "media" authority, serves cursor rows from a
 * static map keyed by media kind. Alongside it are helpers that write the same seeded-noise JPEG
 * and MP4 files into the app's files directory, start a screen with one serializable extra, wait
 * on an empty-view title, and tap a list item. install clears the map, so it must run before any
 * row is added. The map is static, so rows last until the next install.
 */
package com.nornerix.assistant.helper.media;

import static com.nornerix.assistant.helper.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.assistant.helper.R;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Media store rows and the files the media tests make. */
public class MediaFixtures extends ContentProvider {
    /**
     * Each row holds name, path, size, width and height, the same order as the columns query
     * builds.
     */
    private static final Map<String, List<Object[]>> ROWS = new HashMap<>();

    static void install() {
        ROWS.clear();
        // Registers this provider under authority "media" and grants the storage and media-read
        // permissions to the test application.
        Robolectric.setupContentProvider(MediaFixtures.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    static void row(String kind, File file, int width, int height) {
        // Size is read with file.length() when the row is added, so the file must already be
        // written. Adding the same file twice gives two rows.
        ROWS.computeIfAbsent(kind, k -> new ArrayList<>())
                .add(new Object[]{file.getName(), file.getPath(), file.length(), width, height});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_data", "_size", "width", "height"});
        ROWS.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>()).forEach(cursor::addRow);
        return cursor;
    }

    private static File file(String name) {
        // Both generators write here, so reusing a name overwrites the earlier file.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** A JPEG of noise, over the 100 KB below which Luban keeps a file as it is. */
    static File jpeg(String name) throws Exception {
        // The fixed seed 7 gives every JPEG the same pixels, whatever its name.
        Random random = new Random(7);
        int[] pixels = new int[640 * 640];
        for (int i = 0; i < pixels.length; i++) {
            // Forces full alpha and takes random values for the 24 colour bits.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            // Quality 100 on random pixels compresses poorly, which keeps the file large.
            Bitmap.createBitmap(pixels, 640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file(name);
    }

    /** A 96x72 H.264 MP4 of ten noisy frames. */
    static File mp4(String name) throws Exception {
        // Ten frames at 10 frames per second make a one-second clip.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file(name), 10);
        Random random = new Random(7);
        for (int frame = 0; frame < 10; frame++) {
            Picture picture = Picture.create(96, 72, ColorSpace.RGB);
            // Random bytes fill plane 0 of each frame.
            random.nextBytes(picture.getPlaneData(0));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return file(name);
    }

    static <T extends Activity> T start(Class<T> screen, String key, Serializable model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, model);
        // setup runs the screen through create, start and resume, so its onCreate has run when it
        // is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String waitForEmptyTitle(Activity activity) throws Exception {
        TextView title = activity.findViewById(R.id.empty_view).findViewById(R.id.empty_view_title);
        // Titles starting with 正在 are treated as still in progress; any other text ends the wait.
        waitFor(() -> !title.getText().toString().startsWith("正在"));
        return title.getText().toString();
    }

    static void tap(RecyclerView list, int position) {
        // Lays the list out at 720x1280 so view holders exist; without a layout,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider loaded; the write methods and getType below do
        // nothing.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
