/*
 * Robolectric tests of FlashlightActivity's two modes. With a camera that has a flash, the switch
 * toggles the torch of camera "0" and swaps the lamp image between two mipmaps. Without the flash
 * feature, the activity shows a toast, sets the screen to full brightness and gives the switch no
 * click listener. Each test prepares the fake device before building the activity, because the
 * toast is already there once setup returns.
 */
package com.nornerix.assistant.helper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.ImageView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.FlashlightActivity;
import com.nornerix.assistant.helper.ad.AdSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {
    private Application app;

    @Before
    public void setUp() {
        AdSdkHelper.init();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads back, through the Robolectric shadow, the resource id that the lamp ImageView's
     * drawable was built from, so a test can tell which mipmap is shown.
     */
    private static int shownMipmap(FlashlightActivity activity) {
        ImageView image = activity.findViewById(R.id.iv_flashlight);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchTurnsTorchOnAndOff() {
        // The flash feature and a camera whose characteristics report a flash are both registered
        // before the activity is built. The torch state is later read from this same
        // ShadowCameraManager under id "0".
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager camera = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        camera.addCamera("0", characteristics);
        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
        assertEquals(R.mipmap.flashlightg, shownMipmap(activity));

        // Each click flips the torch. The first click turns it on and shows flashlightk; the
        // second turns it off and brings back flashlightg, the image shown at start.
        activity.findViewById(R.id.iv_switch).performClick();
        assertTrue(camera.getTorchMode("0"));
        assertEquals(R.mipmap.flashlightk, shownMipmap(activity));

        activity.findViewById(R.id.iv_switch).performClick();
        assertFalse(camera.getTorchMode("0"));
        assertEquals(R.mipmap.flashlightg, shownMipmap(activity));
    }

    @Test
    public void withoutFlashTheScreenLightsUpInstead() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
        assertEquals("你的手机没有闪光灯!\n  启用屏幕手电模式!", ShadowToast.getTextOfLatestToast());
        // 1f is the top of the window's screenBrightness range, and it is compared with zero
        // tolerance.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // In screen mode there is no torch to toggle, so the switch is left without a listener.
        assertFalse(activity.findViewById(R.id.iv_switch).hasOnClickListeners());
    }
}
