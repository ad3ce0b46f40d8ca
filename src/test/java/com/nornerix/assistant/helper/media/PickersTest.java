/*
 * Checks the picker screens against the fake media store that setUp fills with two image rows of
 * identical content. Pickers started directly are driven by tapping the first tile and confirming,
 * then reading the model from the intent of the screen they start. The contract-based picker is
 * opened through PickerMediaContract.createIntent and its result read back with parseResult,
 * covering preselection order, the max limit and cancelled or empty results.
 */
package com.nornerix.assistant.helper.media;

import static com.nornerix.assistant.helper.Screens.waitFor;
import static com.nornerix.assistant.helper.media.MediaFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.CompressActivity;
import com.nornerix.assistant.helper.activity.PiccomActivity;
import com.nornerix.assistant.helper.activity.PickerMediaActivity;
import com.nornerix.assistant.helper.activity.PickerVideoActivity;
import com.nornerix.assistant.helper.activity.PickpicActivity;
import com.nornerix.assistant.helper.adapter.MediaPickerAdapter;
import com.nornerix.assistant.helper.entity.MediaModel;
import com.nornerix.assistant.helper.entity.PickerMediaParameter;
import com.nornerix.assistant.helper.entity.PickerMediaResult;
import com.nornerix.assistant.helper.view.PickerMediaContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * The last test shows the request code given to createIntent is what parseResult later
     * reports, so both calls must go through this same instance.
     */
    private final PickerMediaContract contract = new PickerMediaContract();
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        // Must run before row(), since install clears all rows.
        MediaFixtures.install();
        first = jpeg("first.jpg");
        second = jpeg("second.jpg");
        row("images", first, 640, 640);
        row("images", second, 640, 640);
    }

    /** Picks the first of two tiles in a picker started directly (tools 4 and 5 are VIP-only). */
    private MediaModel pickFirst(Class<? extends Activity> picker, Class<?> next, String key) throws Exception {
        Activity activity = Robolectric.buildActivity(picker).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_picker_video);
        View confirm = activity.findViewById(R.id.ib_picker_video);
        // The adapter loads its items asynchronously, so the test polls until both rows are in.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The confirm button stays hidden until a tile is selected.
        assertEquals(View.GONE, confirm.getVisibility());
        tap(list, 0);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // The shadow records the next screen instead of launching it, so the check reads that
        // intent's target and extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return (MediaModel) intent.getSerializableExtra(key);
    }

    @Test
    public void imagePickerHandsTheChosenImageToTheCompressor() throws Exception {
        assertEquals(first.getPath(), pickFirst(PickpicActivity.class, PiccomActivity.class, "parammediamodel").getPath());
    }

    @Test
    public void videoPickerHandsTheChosenVideoToTheCompressor() throws Exception {
        File video = mp4("clip.mp4");
        // The same file is added twice so the list reaches the two items pickFirst waits for.
        row("video", video, 96, 72);
        row("video", video, 96, 72);
        assertEquals(video.getPath(), pickFirst(PickerVideoActivity.class, CompressActivity.class, "MediaModel").getPath());
    }

    private RecyclerView openPicker(PickerMediaParameter parameter) throws Exception {
        Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(), parameter);
        RecyclerView list = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get()
                .findViewById(R.id.recycler_picker_media);
        // The list is shown only once loading ends, so its visibility marks the point where tiles
        // can be tapped.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void contractOpensThePickerAndReadsTheSelectionBack() throws Exception {
        // Matches the second row by path, so that tile opens already selected.
        MediaModel preselected = new MediaModel("second.jpg", second.getPath(), second.length(), 640, 640);
        RecyclerView list = openPicker(new PickerMediaParameter().picture().max(2).requestCode(7)
                .pickerData(Collections.singletonList(preselected)));
        // Tapping position 0 adds the first file to the preselected one.
        tap(list, 0);
        Activity picker = (Activity) list.getContext();
        picker.findViewById(R.id.top_bar_right_text).performClick();

        // The confirm click sets the result code and intent, which the shadow exposes for
        // parseResult.
        PickerMediaResult result = contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(result.isPicker());
        assertEquals(7, result.getRequestCode());
        // The preselected item comes first and the newly tapped one second.
        assertEquals(second.getPath(), result.getResultData().get(0).getPath());
        assertEquals(first.getPath(), result.getResultData().get(1).getPath());
    }

    @Test
    public void pickerRefusesMoreThanMax() throws Exception {
        RecyclerView list = openPicker(new PickerMediaParameter().picture().max(1));
        tap(list, 0);
        tap(list, 1);
        // With max 1, the second tap is refused with this toast and the selection stays at one
        // item.
        assertEquals("最多1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((MediaPickerAdapter) list.getAdapter()).selectedItems.size());
    }

    @Test
    public void contractReportsNoSelectionForAMissingOrEmptyResult() {
        // Only sets request code 9 on the contract; the intent is never launched.
        contract.createIntent(RuntimeEnvironment.getApplication(), new PickerMediaParameter().requestCode(9));
        // A cancelled result with a null intent counts as no selection.
        assertFalse(contract.parseResult(Activity.RESULT_CANCELED, null).isPicker());
        // RESULT_OK without the extra also counts as no selection.
        assertFalse(contract.parseResult(PickerMediaParameter.RESULT_OK, new Intent()).isPicker());
        Intent empty = new Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, new ArrayList<MediaModel>());
        PickerMediaResult result = contract.parseResult(PickerMediaParameter.RESULT_OK, empty);
        // An empty list is no selection, yet the request code set by createIntent is still
        // reported.
        assertFalse(result.isPicker());
        assertEquals(9, result.getRequestCode());
    }
}
