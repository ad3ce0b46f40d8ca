/*
 * Helpers shared by the VIP and ad tests: pointing the app's API at a local port and saving a
 * signed-in user.
 */
package com.nornerix.assistant.helper.vip;



import com.google.gson.Gson;
import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.utils.AppInitializer;

import org.robolectric.RuntimeEnvironment;


final class VipTests {
    /** What App.onCreate does, so the app asks this port. */
    static void pointAt(int port) {
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        AppInitializer.init((App) RuntimeEnvironment.getApplication());
    }

    static void signIn(String name, int isVip) {
        // Gson reads this single-quoted JSON; isVip 1 makes the saved user a VIP.
        String json = "{'username':'" + name + "','password':'" + VipActivityTest.PWD + "','loginType':'1','isVip':" + isVip + "}";
        UserManager.getInstance().saveUser(new Gson().fromJson(json, User.class));
    }

}
