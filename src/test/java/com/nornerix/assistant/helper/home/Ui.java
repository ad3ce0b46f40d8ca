/*
 * Helpers for the home tests. They read a TextView's text or a QMUI top bar's title as a String,
 * sign a user in by saving a Gson-parsed User through UserManager, and run the main looper until
 * an activity starts another screen.
 */
package com.nornerix.assistant.helper.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

final class Ui {
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title(Activity activity, int topBarId) {
        return ((QMUITopBarLayout) activity.findViewById(topBarId)).getTitleView().getText().toString();
    }

    /** Runs the main thread and its clock until the activity starts a screen. */
    static void runUntilNextScreen(Activity activity) throws InterruptedException {
        // Each pass runs 100 ms of main-looper time and sleeps 5 ms so background threads can
        // progress, failing after 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        // Peek leaves the started intent in the queue, so opened() can still take and check it.
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            assertTrue("no screen was started", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    static void signIn(String userJson) {
        // Gson fills the User's fields from the JSON keys, so absent keys keep their defaults.
        UserManager.getInstance().saveUser(new Gson().fromJson(userJson, User.class));
    }
}
