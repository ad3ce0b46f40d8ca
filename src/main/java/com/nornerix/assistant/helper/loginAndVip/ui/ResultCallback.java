/*
 * Built by LoginActivity.Launcher.register around the registering activity. Any other code, such
 * as the RESULT_CANCELED from LoginActivity's back button, leaves that activity open.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Closes the calling activity once the login screen returned RESULT_OK.
 */
final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    final ComponentActivity activity;

    ResultCallback(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            this.activity.finish();
        }
    }
}
