package com.nornerix.assistant.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.PrivacyActivity;

/**
 * Privacy consent asked at start. Agreeing is stored in SharedPreferences, so once the user agrees
 * the dialog is never shown again; refusing stores nothing.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private final OnClickBottomListener listener;

    private PrivacyDialog(Activity activity, OnClickBottomListener listener) {
        super(activity, R.style.CustomDialog);
        this.listener = listener;
    }

    /**
     * Shows the dialog unless consent was given before. Returns false when it was not shown, in
     * which case the listener is never called.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        if (prefs(activity).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        findViewById(R.id.privacy_policy).setOnClickListener(v -> PrivacyActivity.starter.launch(getContext(), 0));
        findViewById(R.id.user_agreement).setOnClickListener(v -> PrivacyActivity.starter.launch(getContext(), 1));
        findViewById(R.id.agree).setOnClickListener(v -> {
            prefs(getContext()).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.refuse).setOnClickListener(v -> {
            dismiss();
            listener.onNegtiveClick();
        });
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
