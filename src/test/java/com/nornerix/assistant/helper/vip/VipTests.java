package com.nornerix.assistant.helper.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.utils.AppInitializer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

final class VipTests {
    /** What App.onCreate does, so the app asks this port. */
    static void pointAt(int port) {
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        AppInitializer.init((App) RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread (its clock too) until done, for at most 20 s of real time. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    static void signIn(String name, int isVip) {
        String json = "{'username':'" + name + "','password':'" + VipActivityTest.PWD + "','loginType':'1','isVip':" + isVip + "}";
        UserManager.getInstance().saveUser(new Gson().fromJson(json, User.class));
    }

    static void assertOpened(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static View withText(View root, String text) {
        View found = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = withText(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }
}
