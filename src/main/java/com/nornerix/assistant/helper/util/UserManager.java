package com.nornerix.assistant.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.loginAndVip.model.User;

/**
 * The signed-in user, kept in memory and saved as JSON in SharedPreferences, so it is still there after
 * a restart (loadUser at start reads it back). One instance per App.
 */
public class UserManager {
    private static UserManager instance;

    private final App app;
    private final Gson gson = new Gson();
    private User curUser;

    private UserManager(App app) {
        this.app = app;
        loadUser();
    }

    public static UserManager getInstance() {
        if (instance == null || instance.app != App.getInstance()) {
            instance = new UserManager(App.getInstance());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void loadUser() {
        String json = prefs().getString("user", null);
        curUser = json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        curUser = user;
        prefs().edit().putString("user", gson.toJson(user)).apply();
    }

    public void logout() {
        curUser = null;
        prefs().edit().remove("user").apply();
    }

    public boolean isLoggedIn() {
        return curUser != null;
    }

    public boolean isVip() {
        return curUser != null && curUser.getIsVip() == 1;
    }

    public User getCurUser() {
        return curUser;
    }

    /** Same as getCurUser. */
    public User getUser() {
        return getCurUser();
    }
}
