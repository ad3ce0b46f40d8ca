/*
 * Drives the three compressor screens under Robolectric with native graphics, starting each with a
 * MediaModel extra built from generated fixture files. Each successful test waits for the save
 * button, which only appears once compression is done, then runs the shared save helper, which
 * checks the naming rule and the media-scanner record. Other tests check output size or frame
 * size, refusals that never add the save button, a screen started with no model, and that back is
 * blocked while compression is held up.
 */
package com.nornerix.assistant.helper.media;

import static com.nornerix.assistant.helper.Screens.waitFor;
import static com.nornerix.assistant.helper.media.MediaFixtures.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.CompressActivity;
import com.nornerix.assistant.helper.activity.CompressPicActivity;
import com.nornerix.assistant.helper.activity.PiccomActivity;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.entity.MediaModel;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorsTest {

    /**
     * Width 96 and height 72 are fixed whatever the file, matching the fixture MP4 frame size.
     * Size is passed separately so a test can claim a smaller source than the real file.
     */
    private static MediaModel model(File file, long size) {
        return new MediaModel(file.getName(), file.getPath(), size, 96, 72);
    }

    /** Waits for 保存; an empty name is refused, then the result is saved as "kept". */
    private static File save(Activity screen, String dir, String suffix) throws Exception {
        // The save button's presence is the signal that compression has finished, so the test
        // polls for it instead of sleeping.
        waitFor(() -> screen.findViewById(R.id.top_bar_right_text) != null);
        View save = screen.findViewById(R.id.top_bar_right_text);
        EditText name = screen.findViewById(R.id.et_compress);
        // The proposed name must be compress_ followed only by digits and underscores.
        assertTrue(name.getText().toString().matches("compress_[0-9_]+"));
        name.setText("");
        save.performClick();
        // An empty name must be rejected with this toast and leave the screen open; only then is a
        // real name tried.
        assertEquals("请输入文件名！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("kept");
        save.performClick();
        // Saving finishes the screen, so polling isFinishing waits for the save to complete before
        // the file is looked up.
        waitFor(screen::isFinishing);
        // The expected path is dir plus "kept" plus the suffix; an empty suffix expects a file
        // named exactly "kept".
        File saved = new File(dir, "kept" + suffix);
        // The shadow media scanner records each path the app asked to scan, so this proves the
        // saved file was registered.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        return saved;
    }

    @Test
    public void piccomShrinksTheImageAndSavesItToPictures() throws Exception {
        File jpeg = jpeg("photo.jpg");
        PiccomActivity screen = start(PiccomActivity.class, "parammediamodel", model(jpeg, jpeg.length()));
        File saved = save(screen, App.getInstance().getPicturesDir(), ".jpeg");
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_compressed)).getDrawable());
        // The noise JPEG must come out non-empty and strictly smaller than the source.
        assertTrue(saved.length() > 0 && saved.length() < jpeg.length());
    }

    @Test
    public void piccomTakesANameWithoutAnExtension() throws Exception {
        File jpeg = jpeg("snapshot");
        PiccomActivity screen = start(PiccomActivity.class, "parammediamodel", model(jpeg, jpeg.length()));
        assertTrue(save(screen, App.getInstance().getPicturesDir(), ".jpeg").length() > 0);
    }

    @Test
    public void compressPicShrinksTheImageOfItsMediaModelExtra() throws Exception {
        // Initialised here before this screen is built.
        AdSdkHelper.init();
        File jpeg = jpeg("older.jpg");
        CompressPicActivity screen = start(CompressPicActivity.class, "MediaModel", model(jpeg, jpeg.length()));
        File saved = save(screen, App.getInstance().getPicturesDir(), ".jpeg");
        assertTrue(saved.length() > 0 && saved.length() < jpeg.length());
    }

    @Test
    public void compressActivityScalesTheVideoToTwoThirdsAndSavesItToMovies() throws Exception {
        File mp4 = mp4("clip.mp4");
        CompressActivity screen = start(CompressActivity.class, "MediaModel", model(mp4, mp4.length()));
        File saved = save(screen, App.getInstance().getMoviesDir(), ".mp4");
        // Reads the saved MP4 back with JCodec; the 96x72 source scaled by two thirds gives 64x48.
        Size size = FrameGrab.createFrameGrab(NIOUtils.readableChannel(saved)).getMediaInfo().getDim();
        assertEquals(64, size.getWidth());
        assertEquals(48, size.getHeight());
    }

    @Test
    public void compressActivityTakesANameWithoutAnExtension() throws Exception {
        File mp4 = mp4("recording");
        CompressActivity screen = start(CompressActivity.class, "MediaModel", model(mp4, mp4.length()));
        assertTrue(save(screen, App.getInstance().getMoviesDir(), "").length() > 0);
    }

    @Test
    public void compressActivityWithoutAMediaModelClosesAndIsDestroyed() {
        ActivityController<CompressActivity> screen = Robolectric.buildActivity(CompressActivity.class).setup();
        assertEquals("视频有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void gifIsLeftAsItIsAndRefused() throws Exception {
        // The file holds JPEG bytes; only its name ends in .gif.
        File gif = jpeg("moving.gif");
        PiccomActivity screen = start(PiccomActivity.class, "parammediamodel", model(gif, gif.length()));
        assertEquals("非常抱歉，此图片好像压缩不成功！", waitForEmptyTitle(screen));
        // After a refusal, no save button is ever added.
        assertNull(screen.findViewById(R.id.top_bar_right_text));
    }

    @Test
    public void resultNotSmallerThanTheSourceIsRefused() throws Exception {
        // The model claims a source of 1 byte, so any output counts as not smaller and the screen
        // must refuse it.
        CompressActivity screen = start(CompressActivity.class, "MediaModel", model(mp4("tiny.mp4"), 1));
        assertEquals("非常抱歉，此视频好像压缩不成功！", waitForEmptyTitle(screen));
        assertNull(screen.findViewById(R.id.top_bar_right_text));
    }

    @Test
    public void backIsRefusedWhileCompressing() throws Exception {
        // With zero permits, acquire blocks until the test calls release.
        Semaphore hold = new Semaphore(0);
        // Luban works on this executor, so compression waits until the test lets it go.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
        File jpeg = jpeg("busy.jpg");
        PiccomActivity screen = start(PiccomActivity.class, "parammediamodel", model(jpeg, jpeg.length()));
        // While the blocking task still occupies the executor, back must not close the screen and
        // a dialog stays showing.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        hold.release();
        waitFor(() -> screen.findViewById(R.id.top_bar_right_text) != null);
        // Once compression has finished, back closes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
