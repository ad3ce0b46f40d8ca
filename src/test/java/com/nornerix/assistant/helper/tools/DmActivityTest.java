package com.nornerix.assistant.helper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.DmActivity;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.view.BulletTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DmActivity is VIP-only; the tests start it directly, as if the gate had let the user in. */
@RunWith(RobolectricTestRunner.class)
public class DmActivityTest {
    private DmActivity activity;
    private BulletTextView bullet;

    @Before
    public void setUp() {
        AdSdkHelper.init();
        activity = Robolectric.buildActivity(DmActivity.class).setup().get();
        bullet = activity.findViewById(R.id.bulletText);
    }

    /**
     * Runs the scrolling to its end (Robolectric turns the endless repeat into one repeat and
     * plays the frames back to back) and returns how long that took on the test clock.
     */
    private static long runScroll() {
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        return SystemClock.uptimeMillis() - start;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void typedTextScrollsAndTapTogglesTheBar() {
        ((EditText) activity.findViewById(R.id.editText)).setText("生日快乐");
        assertEquals("生日快乐", bullet.getText().toString());
        // From the right edge until the text has left the screen on the left.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, bullet.getDx(), 0f);
        runScroll();
        assertEquals(-bullet.getTextWidth() - width, bullet.getDx(), 0f);

        assertEquals(View.VISIBLE, visibility(R.id.foot));
        click(R.id.bulletText);
        assertEquals(View.GONE, visibility(R.id.foot));
        click(R.id.bulletText);
        assertEquals(View.VISIBLE, visibility(R.id.foot));
    }

    @Test
    public void settingsChangeTheRunningTextAtOnce() {
        ((EditText) activity.findViewById(R.id.editText)).setText("加油");
        click(R.id.settingIcon);
        assertEquals(View.VISIBLE, visibility(R.id.nsvSetting));

        runScroll();
        click(R.id.size3);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, bullet.getDx(), 0f); // a new pass from the right edge
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 600, metrics), bullet.getTextSize(), 0.5f);
        click(R.id.textred);
        assertEquals(Color.parseColor("#FE0000"), bullet.getCurrentTextColor());
        click(R.id.bgblue);
        assertEquals(Color.parseColor("#0076FE"), ((ColorDrawable) bullet.getBackground()).getColor());

        // text5 makes a pass take 2000 ms, text1 10000 ms.
        click(R.id.text5);
        long fast = runScroll();
        click(R.id.text1);
        long slow = runScroll();
        assertEquals(5.0, (double) slow / fast, 0.1);

        click(R.id.closeSetting);
        assertEquals(View.GONE, visibility(R.id.nsvSetting));
    }

    @Test
    public void backClosesOpenPanelFirst() {
        click(R.id.settingIcon);
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.nsvSetting));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
