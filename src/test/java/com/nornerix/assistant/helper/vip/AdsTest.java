/*
 * Robolectric tests of how ads gate the home screen's tools and how the banner, video, dislike and
 * interstitial ads behave. setUp resets the static ad flags and gives EventBus a new default
 * instance. It then builds MainActivity and runs the main looper, so the video ad is preloaded and
 * the banner is placed before any test acts. tearDown destroys whichever MainActivity controller
 * is current. Tool buttons open a VipDialog for users who are not VIP, and signIn from VipTests
 * switches the current user partway through a test.
 */
package com.nornerix.assistant.helper.vip;

import static com.nornerix.assistant.helper.Screens.opened;
import static com.nornerix.assistant.helper.Screens.withText;
import static com.nornerix.assistant.helper.vip.VipTests.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.AgenumActivity;
import com.nornerix.assistant.helper.activity.DmActivity;
import com.nornerix.assistant.helper.activity.MainActivity;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.ad.AdManager;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.ad.DislikeDialog;
import com.nornerix.assistant.helper.loginAndVip.ui.RegisterActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Static flags outlive a test, so both are set here. adsRemoved is also reset in tearDown
        // because one test turns it on.
        AdConfig.adsRemoved = false;
        AdConfig.adEnabled = true;
        AdSdkHelper.init();
        // A fresh bus: home screens other tests left alive would take the ad events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Fixed StatFs block counts for the data directory: 100 in all, 25 free and 25 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(); // the video preload and the banner
        shadowOf(main).clearNextStartedActivities(); // the permission request
    }

    @After
    public void tearDown() {
        controller.destroy();
        AdConfig.adsRemoved = false;
    }

    /**
     * Clicks a tool button on the home screen and fails the test unless the newest dialog is a
     * VipDialog that is showing.
     */
    private Dialog tapTool(int button) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * Collects the reason names from a dislike dialog's list in adapter order, reading each item
     * as a FilterWord.
     */
    private static List<String> reasons(Dialog dislike) {
        ListAdapter adapter = ((ListView) dislike.findViewById(R.id.lv_dislike_custom)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FilterWord) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void buyGoesToRegisterOrVipAndAVipOnlyToolStaysShut() {
        Dialog dialog = tapTool(R.id.iv_dm);
        // The dm tool's dialog hides the watch-an-ad option, so buying is the only way offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.buy).performClick();
        // With no one signed in, buying starts RegisterActivity with isBuy set to true. Peek
        // leaves the intent in the queue.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("isBuy", false));
        opened(main, RegisterActivity.class);

        tapTool(R.id.iv_dm).findViewById(R.id.close).performClick();
        // After closing, ten seconds of main-looper time pass and no activity starts, so closing
        // the dialog does not open the tool.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once a non-VIP user is signed in, the buy button leads to VipActivity instead.
        signIn("u", 0);
        tapTool(R.id.iv_agenum).findViewById(R.id.buy).performClick();
        opened(main, VipActivity.class);
    }

    @Test
    public void preloadedVideoShowsAtOnceAndToolOpensWhenItCloses() {
        Dialog dialog = tapTool(R.id.iv_agenum);
        dialog.findViewById(R.id.showAd).performClick();
        // The video was preloaded in setUp, so its dialog is up right after the click, with no
        // further looper run.
        Dialog video = ShadowDialog.getLatestDialog(); // shown at once, not loaded now
        assertTrue(video.isShowing());
        ShadowLooper.idleMainLooper();
        // The tool has not started while the video is still showing.
        assertNull(shadowOf(main).getNextStartedActivity());

        withText(video.getWindow().getDecorView(), "关闭").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(video.isShowing());
        // AgenumActivity starts only after the video's close button is pressed and the looper
        // runs.
        opened(main, AgenumActivity.class);
    }

    @Test
    public void aVipGoesStraightToTheTool() {
        // A VIP user skips the dialog entirely.
        signIn("v", 1);
        main.findViewById(R.id.iv_dm).performClick();
        opened(main, DmActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof VipDialog);
    }

    @Test
    public void bannerOffersFlatDislikeReasonsAndAReasonRemovesIt() {
        ViewGroup banner = main.findViewById(R.id.fl_banner);
        // The banner was placed by the looper run in setUp.
        assertEquals(1, banner.getChildCount());
        withText(banner, "✕").performClick();
        Dialog dislike = ShadowDialog.getLatestDialog();
        assertTrue(dislike instanceof DislikeDialog && dislike.isShowing());
        assertEquals(Arrays.asList("不感兴趣", "内容低俗", "虚假欺诈", "看过了"), reasons(dislike));

        ((ListView) dislike.findViewById(R.id.lv_dislike_custom)).performItemClick(null, 1, 1);
        assertFalse(dislike.isShowing());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void filterWordsAreFlattenedToTheirLeavesInOrder() {
        // The tree is A, then B holding B1 and C (with C1 and C2), then D. The dialog lists leaves
        // depth first and leaves out B and C, which have options, giving A, B1, C1, C2, D.
        FilterWord b = new FilterWord("B");
        FilterWord c = new FilterWord("C");
        b.addOption(new FilterWord("B1"));
        b.addOption(c);
        c.addOption(new FilterWord("C1"));
        c.addOption(new FilterWord("C2"));
        DislikeDialog dialog = new DislikeDialog(main, new DislikeInfo(Arrays.asList(new FilterWord("A"), b, new FilterWord("D"))));
        dialog.show();
        assertEquals(Arrays.asList("A", "B1", "C1", "C2", "D"), reasons(dialog));
    }

    @Test
    public void homeClosesWithAdsRemovedAndTheAdSdkNeverStarted() throws ReflectiveOperationException {
        // The setup controller is destroyed and the SDK's private initialized flag is cleared.
        // This builds a home screen with ads removed and an SDK that never started; the test
        // passes if neither setup nor tearDown's destroy throws.
        controller.destroy();
        Field initialized = AdSdkHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        AdConfig.adsRemoved = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup(); // tearDown destroys it
    }

    @Test
    public void closingTheInterstitialEndsTheToolsWait() throws ReflectiveOperationException {
        // With the count at 0, the tool's interstitial shows on creation. After its close button
        // is pressed and the looper runs, AdBaseActivity's private adShowing must be false again.
        AdConfig.adShownCount = 0;
        AgenumActivity tool = Robolectric.buildActivity(AgenumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").performClick();
        ShadowLooper.idleMainLooper();
        Field showing = AdBaseActivity.class.getDeclaredField("adShowing");
        showing.setAccessible(true);
        assertFalse(showing.getBoolean(tool));
    }

    @Test
    public void interstitialLoadsOnCall1ThenSkipsMaxAdIntervalCalls() {
        // Makes 33 calls, each followed by a looper run; a call counts as shown when the number of
        // shown dialogs grows. Shows land on calls 1, 17 and 33, so the 15 calls after each show
        // produce nothing. adShownCount is 1 right after the show on call 33.
        AdConfig.adShownCount = 0;
        List<Integer> shown = new ArrayList<>();
        for (int call = 1; call <= 33; call++) {
            int before = ShadowDialog.getShownDialogs().size();
            AdManager.getInstance().withActivity(main).showInterstitial();
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getShownDialogs().size() > before) {
                shown.add(call);
            }
        }
        assertEquals(Arrays.asList(1, 17, 33), shown);
        assertEquals(1, AdConfig.adShownCount);
    }
}
