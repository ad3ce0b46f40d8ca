/*
 * Starts an ApiServer and points the app at it through the api.base.url property. It then looks up
 * the launcher activity in the package manager, builds it through its lifecycle and drains the
 * main looper so anything posted at start, such as a dialog, is on screen. Next it draws a
 * 720x1280 PNG: the activity's decor view fills the canvas, and every other window root is
 * wrapped, centred and drawn over a dim layer. Each root's visible texts are printed as it goes.
 */
package com.nornerix.assistant.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the API server stand-in, opens the manifest's launcher
 * activity in Robolectric, prints the texts on screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Integer.getInteger gives 0 when api.port is unset, which lets the system choose a free
        // port; accounts are kept under target/api-store.
        server = ApiServer.start(Integer.getInteger("api.port", 0), new File("target/api-store"));
        // Set before any activity is built, so the app's requests reach this server's actual port.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.content.Context app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName loads the class named by the launch intent; the unchecked cast holds only
        // if that component is an Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("Launcher activity: " + cls.getName());
        // setup() runs create, start and resume; the decor view is kept to tell the activity's
        // window apart from the others.
        View activityRoot = Robolectric.buildActivity(cls, launch).setup().get().getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // 720x1280 pixels is the configured 360x640 dp at xhdpi, which is twice the base density.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        java.util.List<View> roots = new java.util.ArrayList<>();
        roots.add(activityRoot);
        // WindowManagerGlobal lists every root view attached in this process; the activity root is
        // skipped because it is already first in the list, so it is drawn beneath the others.
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name) != activityRoot) {
                roots.add(windows.getRootView(name));
            }
        }
        for (View root : roots) {
            boolean first = root == activityRoot;
            printTexts(root);
            // Each extra window first dims everything drawn so far with black at alpha 0x99, about
            // 60 percent.
            if (!first) {
                canvas.drawColor(0x99000000);
            }
            // The activity fills the screen exactly; other windows wrap their content up to the
            // screen and are centred. A 600x400 dialog gets left (720-600)/2 = 60 and top
            // (1280-400)/2 = 440.
            int mode = first ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            root.measure(View.MeasureSpec.makeMeasureSpec(720, mode), View.MeasureSpec.makeMeasureSpec(1280, mode));
            int w = root.getMeasuredWidth(), h = root.getMeasuredHeight();
            int left = (720 - w) / 2, top = (1280 - h) / 2;
            // Layout at the origin; the placement comes from the translate, and restore undoes it
            // so the next root starts untranslated.
            root.layout(0, 0, w, h);
            canvas.save();
            canvas.translate(left, top);
            root.draw(canvas);
            canvas.restore();
        }
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screenshots/start.png");
    }

    /**
     * Skips INVISIBLE and GONE views together with their subtrees, and prints non-empty TextView
     * texts, buttons included, depth first.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
