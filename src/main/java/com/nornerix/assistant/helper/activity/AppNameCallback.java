/*
 * Singleton no-op callback for a JavaScript evaluation result; PrivacyActivity passes it in, and
 * the returned value is ignored.
 */
package com.nornerix.assistant.helper.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> {

    AppNameCallback() {

    }

    @Override
    public final void onReceiveValue(String s) {

    }


    public static final AppNameCallback INSTANCE = new AppNameCallback();
}
