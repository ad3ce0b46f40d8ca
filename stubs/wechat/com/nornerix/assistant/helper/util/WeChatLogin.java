/*
 * Stand-in for the app's WeChat sign-in helper (util.WeChatLogin), which is not in this project. Signing
 * in with WeChat needs the WeChat app and a registered app id; neither exists here, so login() reports
 * failure through the callback (onError). RegisterActivity's own calls go to the served WeChat SDK.
 */
package com.nornerix.assistant.helper.util;

import android.content.Context;

public final class WeChatLogin {
    private static WeChatLogin instance;

    private WeChatLogin() {
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatLogin();
        }
    }

    public static WeChatLogin getInstance() {
        return instance;
    }

    public void login(LoginCallback callback) {
        callback.onError();
    }

    public interface LoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onError();
    }
}
