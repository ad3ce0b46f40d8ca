/*
 * Discards the result of the setVipContent script, which PrivacyActivity runs only for type 2;
 * accessed through INSTANCE.
 */
package com.nornerix.assistant.helper.activity;

import android.webkit.ValueCallback;

final class VipContentCallback implements ValueCallback<String> {

    VipContentCallback() {

    }

    @Override
    public final void onReceiveValue(String s) {

    }


    public static final VipContentCallback INSTANCE = new VipContentCallback();
}
