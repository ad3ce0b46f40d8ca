/*
 * Ignores the value returned by the setqq script, which PrivacyActivity runs for type 2; used
 * through INSTANCE.
 */
package com.nornerix.assistant.helper.activity;

import android.webkit.ValueCallback;

final class QqNumberCallback implements ValueCallback<String> {

    QqNumberCallback() {

    }

    @Override
    public final void onReceiveValue(String s) {

    }


    public static final QqNumberCallback INSTANCE = new QqNumberCallback();
}
