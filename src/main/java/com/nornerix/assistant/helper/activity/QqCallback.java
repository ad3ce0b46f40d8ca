/*
 * Shared do-nothing receiver for the result of the setQQ script that PrivacyActivity runs after a
 * page loads.
 */
package com.nornerix.assistant.helper.activity;

import android.webkit.ValueCallback;

final class QqCallback implements ValueCallback<String> {

    QqCallback() {

    }

    @Override
    public final void onReceiveValue(String s) {

    }


    public static final QqCallback INSTANCE = new QqCallback();
}
