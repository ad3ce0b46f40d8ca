/*
 * Tests the start of the app. StartActivity, the manifest's launcher, shows the privacy consent
 * and opens LauncherActivity once the user agrees. LauncherActivity resets the ad counters, loads
 * the service QQ, asks an ApiServer for the config and then opens MainActivity. AdConfig's fields
 * are static, so setUp resets them, and tearDown stops the server and clears its system properties
 * so no test sees another's state. serve optionally writes a data file for the server, starts it
 * on a free port and re-runs AppInitializer against that port.
 */
package com.nornerix.assistant.helper.home;

import static com.nornerix.assistant.helper.Screens.opened;
import static com.nornerix.assistant.helper.home.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.*;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.util.QqConfig;
import com.nornerix.assistant.helper.utils.AppInitializer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

// Umeng's classes carry no stack map frames, which the JVM refuses; Robolectric adds them when it instruments them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class AppStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    private LauncherActivity launcher;

    @Before
    public void setUp() {
        // The counters start non-zero so the launch test can see them reset, and adsRemoved starts
        // false so only a config answer can set it.
        AdConfig.adsRemoved = false;
        AdConfig.dislikeCounter = 3;
        AdConfig.adShownCount = 5;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Clearing a property that was never set does nothing, so both calls are harmless after
        // any test.
        System.clearProperty("api.data");
        System.clearProperty("api.base.url");
    }

    private static Activity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void appStartsFromItsLauncherActivityAndShowsThePrivacyConsent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // getLatestDialog returns the dialog shown most recently, here the consent shown during
        // setup().
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("同意并继续", ((TextView) consent.findViewById(R.id.agree)).getText().toString());
    }

    @Test
    public void refuseQuitsAgreeGoesOnAndOnceAgreedTheConsentIsNotAskedAgain() {
        Activity first = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        Activity second = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        opened(second, LauncherActivity.class);
        assertTrue(second.isFinishing());
        Activity third = start();
        // Only the first two starts showed the consent, so the third found the stored agreement
        // and went straight on.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        opened(third, LauncherActivity.class);
        assertTrue(third.isFinishing());
    }

    /** Starts the API server stand-in, answering from the given data or, if null, from its own file. */
    private void serve(String data) throws Exception {
        if (data != null) {
            File file = tmp.newFile();
            Files.write(file.toPath(), data.getBytes("UTF-8"));
            System.setProperty("api.data", file.getPath());
        }
        // Port 0 lets the system pick a free port, which port() then reports.
        server = ApiServer.start(0, tmp.newFolder());
        pointAt(server.port());
    }

    /** As the app does at start (App.onCreate), so the launcher asks this port. */
    private static void pointAt(int port) {
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        AppInitializer.init((App) RuntimeEnvironment.getApplication());
    }

    private void launchGoesHome() throws InterruptedException {
        // The activity is kept in a field so the tests can inspect its views after it has
        // finished.
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher moves on only after asynchronous answers and timers, so the main looper
        // runs until a screen is started.
        runUntilNextScreen(launcher);
        opened(launcher, MainActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchResetsCountersLoadsTheQqAsksTheConfigAndShowsTheSplashBeforeHome() throws Exception {
        serve(null);
        launchGoesHome();
        // setUp set the counters to 3 and 5, so a sum of 0 shows the launch reset them.
        assertEquals(0, AdConfig.dislikeCounter + AdConfig.adShownCount);
        assertEquals(QqConfig.SERVICE_QQ, QqConfig.qqNumber);
        assertFalse(AdConfig.adsRemoved);
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // With ads on, the splash container is visible and holds exactly one child.
        assertEquals(1, splash.getChildCount());
    }

    @Test
    public void configOf1Dot2ForThisChannelRemovesAdsAndOtherAnswersLeaveTheFlag() throws Exception {
        // A config of 1.2 for this app id and the official channel turns ads off, and the splash
        // stays hidden.
        serve("config.YOUR_APP_ID.official=1.2\n");
        launchGoesHome();
        assertTrue(AdConfig.adsRemoved);
        assertEquals(View.GONE, launcher.findViewById(R.id.splash_container).getVisibility());
        // Stopping the first server before serve again lets the new one replace the port and
        // api.data.
        server.stop();
        serve("config.ANOTHER_APP.official=1.0\n"); // no config for this app: code 4
        launchGoesHome();
        // adsRemoved is static; an answer for another app leaves it untouched, so it is still true
        // from the first launch.
        assertTrue(AdConfig.adsRemoved);
    }

    @Test
    public void failedConfigIsAskedThreeTimesThenTheLaunchGoesOn() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A JDK HttpServer on loopback that counts each request and answers it with 500 and no
        // body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            pointAt(failing.getAddress().getPort());
            launchGoesHome();
            // The config is asked three times in all, yet the launch still reaches home and ads
            // stay on.
            assertEquals(3, asked.get());
            assertFalse(AdConfig.adsRemoved);
        } finally {
            failing.stop(0);
        }
    }
}
