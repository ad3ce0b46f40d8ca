/*
 * Feeds fake orientation events through Robolectric's sensor manager to the compass screen. It
 * checks that the dial's rotation equals the negated azimuth, and that a zero reading shows
 * exactly one QMUI dialog whose confirm button closes it and finishes the screen. setUp registers
 * the sensor before the activity is built.
 */
package com.nornerix.assistant.helper.tools;

import static com.nornerix.assistant.helper.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.CompassActivity;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
    private Sensor sensor;
    private ShadowSensorManager sensors;
    private CompassActivity activity;

    @Before
    public void setUp() {
        AdSdkHelper.init();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Added before the activity is built, so the sensor already exists when setup runs.
        sensors.addSensor(sensor);
        activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
    }

    private void send(float azimuth) {
        // Only values[0], the azimuth, varies; the other two values stay zero.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{azimuth, 0f, 0f}).build());
        // Idles the main looper so work posted for the event runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long qmuiDialogs() {
        // Counts only QMUI dialogs among all shown dialogs, so other dialog types do not change
        // the number.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof QMUIDialog).count();
    }

    @Test
    public void readingsTurnTheDial() {
        send(90f);
        // An azimuth of 90 turns the dial to -90, compared with no tolerance.
        assertEquals(-90f, activity.findViewById(R.id.ccv).getRotation(), 0f);
        send(215.5f);
        assertEquals(-215.5f, activity.findViewById(R.id.ccv).getRotation(), 0f);
        assertEquals(0, qmuiDialogs());
    }

    @Test
    public void zeroReadingShowsNoSensorDialogOnce() {
        send(0f);
        // A second zero reading must not open another dialog.
        send(0f);
        assertEquals(1, qmuiDialogs());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // withText finds a view by its text inside the dialog's decor view; null would mean the
        // message is missing.
        assertNotNull(withText(root, "没有检测到相关传感器，无法使用指南针"));
        withText(root, "确认").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Confirming also finishes the screen.
        assertTrue(activity.isFinishing());
    }

}
