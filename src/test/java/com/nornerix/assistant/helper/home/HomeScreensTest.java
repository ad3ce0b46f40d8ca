/*
 * Drives MainActivity and the phone info screen, MinephoneActivity, under Robolectric with a fixed
 * data volume, brightness setting and network state. It checks the texts they show and the screen
 * each button opens. Before each test setUp replaces the EventBus default instance, clears the ads
 * flag, re-inits the ad helper and registers the volume stats, so sizes and percentages stay the
 * same from run to run. Expected sizes go through the platform Formatter, so they follow the
 * device's units and locale.
 */
package com.nornerix.assistant.helper.home;

import static com.nornerix.assistant.helper.Screens.opened;
import static com.nornerix.assistant.helper.home.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.*;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.ad.AdSdkHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The data volume has 100 blocks of 4096 bytes, 25 free. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() throws Exception {
        // A fresh bus: home screens of earlier tests stay registered, and the ad's close goes to the first
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is private and static; once it is null, EventBus.getDefault() builds a new bus
        // on its next call.
        bus.setAccessible(true);
        bus.set(null, null);
        AdConfig.adsRemoved = false;
        AdSdkHelper.init();
        // Arguments are total, free and available blocks: 100, 25 and 25, at the 4096-byte block
        // size used by size().
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Formats like the screens do: 25 blocks are 25 x 4096 = 102400 bytes, turned into text by
     * Formatter for the current locale.
     */
    private static String size(long blocks) {
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), blocks * 4096);
    }

    @Test
    public void homeShowsTheDeviceSummaryAndOpensMineAndThePhoneInfo() {
        // The 50% expected below comes from this brightness value of 128.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 128);
        MainActivity main = home();
        // Free over total, 25 and 100 blocks; the trailing space is part of the shown text.
        assertEquals("剩余 " + size(25) + "/" + size(100) + " ", text(main, R.id.tv_nc));
        // The used share: (100 - 25) / 100 = 75%.
        assertEquals("75%", text(main, R.id.tv_ncbfb));
        assertEquals(Build.MODEL, text(main, R.id.tv_zh));
        assertEquals(Build.HARDWARE, text(main, R.id.tv_cpu));
        assertEquals("50%", text(main, R.id.tv_ld));

        main.findViewById(R.id.top_bar_right_image).performClick();
        opened(main, MineActivity.class);
        main.findViewById(R.id.ll_phone_info).performClick();
        opened(main, MinephoneActivity.class);
    }

    @Test
    public void newUsersToolOpensOnceTheVipDialogIsClosedAndTheAdEnds() throws InterruptedException {
        MainActivity main = home();
        // Without this, opened() would pop that earlier start instead of the tool.
        shadowOf(main).clearNextStartedActivities(); // the storage permission request
        main.findViewById(R.id.iv_compass).performClick();
        // For a user who is not VIP the tool first shows a dialog, and closing it leads into an
        // ad; the tool opens only after the ad ends, so the looper has to run.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        runUntilNextScreen(main);
        opened(main, CompassActivity.class);
    }

    @Test
    public void withAdsRemovedAVipUserOpensEachOfTheSixTools() {
        // With ads off and a VIP user (isVip 1), each click opens its tool at once, so no looper
        // run is needed.
        AdConfig.adsRemoved = true;
        MainActivity main = home();
        signIn("{\"username\":\"vipuser\",\"loginType\":\"1\",\"isVip\":1}");
        int[] buttons = {R.id.iv_agenum, R.id.iv_flashlight, R.id.iv_dm, R.id.iv_compass, R.id.iv_pickpic, R.id.iv_picker_video};
        Class<?>[] tools = {AgenumActivity.class, FlashlightActivity.class, DmActivity.class, CompassActivity.class,
                PickpicActivity.class, PickerVideoActivity.class};
        // Buttons and tools pair by index; each opened() pops the one screen its click started.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            opened(main, tools[i]);
        }
    }

    /**
     * Null sets no active network; any other type sets a connected network of that type. The
     * activity is built afterwards, so it reads this state.
     */
    private static MinephoneActivity phoneInfoWith(Integer networkType) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(networkType == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        return Robolectric.buildActivity(MinephoneActivity.class).setup().get();
    }

    @Test
    public void phoneInfoShowsModelSystemTimeStorageNetworkAndIp() {
        MinephoneActivity page = phoneInfoWith(ConnectivityManager.TYPE_WIFI);
        assertEquals(Build.MODEL, text(page, R.id.tv_sjxh));
        assertEquals("Android", text(page, R.id.tv_xt));
        assertEquals(Build.VERSION.RELEASE, text(page, R.id.tv_xtbb));
        // The clock varies, so only the yyyy-MM-dd HH:mm shape is checked.
        assertTrue(text(page, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(size(100), text(page, R.id.tv_snc));
        assertEquals(" " + size(25), text(page, R.id.tv_kxnc));
        // Used space is 100 - 25 = 75 blocks.
        assertEquals(size(75), text(page, R.id.tv_yync));
        assertEquals("WIFI", text(page, R.id.tv_networktype));
        // The address may be empty, so the pattern also accepts the empty string.
        assertTrue(text(page, R.id.tv_ip).matches("(\\d+\\.\\d+\\.\\d+\\.\\d+)?"));
    }

    @Test
    public void networkTypeTextsForNoneEthernetAndMobile() {
        assertEquals("无网络", text(phoneInfoWith(null), R.id.tv_networktype));
        // Ethernet is shown with the same text as WiFi.
        assertEquals("WIFI", text(phoneInfoWith(ConnectivityManager.TYPE_ETHERNET), R.id.tv_networktype));
        assertEquals("移动网络", text(phoneInfoWith(ConnectivityManager.TYPE_MOBILE), R.id.tv_networktype));
    }
}
