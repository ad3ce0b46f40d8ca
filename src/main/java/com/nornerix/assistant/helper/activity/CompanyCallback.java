/*
 * Receives the result of the setCompany script that PrivacyActivity runs and discards it; one
 * shared INSTANCE is used.
 */
package com.nornerix.assistant.helper.activity;

import android.webkit.ValueCallback;

final class CompanyCallback implements ValueCallback<String> {

    CompanyCallback() {

    }

    @Override
    public final void onReceiveValue(String s) {

    }


    public static final CompanyCallback INSTANCE = new CompanyCallback();
}
