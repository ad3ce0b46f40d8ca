/*
 * Membership prompt: showIfNotVip either tells the listener right away that the user is a member
 * or shows this dialog, which the back key and outside taps cannot cancel. Buying opens the VIP
 * page for logged-in users and registration for everyone else. The two closing buttons may call
 * the listener's onDismissed, depending on canSkip.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.util.UserManager;

public class VipDialog extends Dialog {
    public VipDialogListener listener;
    private final boolean canSkip;
    private ImageView closeButton, buyButton, showAdButton;

    public VipDialog(Context context, VipDialogListener listener, boolean canSkip) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.canSkip = canSkip;
    }

    private void bindListeners() {
        // The show-ad button goes to onCloseClick, which reports onDismissed every time; the close
        // icon goes to onSkipClick.
        showAdButton.setOnClickListener(view -> onCloseClick(view));
        buyButton.setOnClickListener(view -> onBuyClick(view));
        closeButton.setOnClickListener(view -> onSkipClick(view));
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        showAdButton.setVisibility(canSkip ? View.GONE : View.VISIBLE);
    }

    private void onCloseClick(View view) {
        VipDialogListener vipDialogListener = listener;
        if (vipDialogListener != null) {
            vipDialogListener.onDismissed();
        }
        dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launchRegister(getContext(), true);
        }
        dismiss();
    }

    private void onSkipClick(View view) {
        // When skipping is allowed, closing does not notify the listener; otherwise it reports
        // onDismissed.
        if (!canSkip) {
            VipDialogListener vipDialogListener = listener;
            if (vipDialogListener != null) {
                vipDialogListener.onDismissed();
            }
        }
        dismiss();
    }

    /**
     * For members the listener must be non-null, because onVipAvailable is called on it directly
     * and no dialog is created.
     */
    public static void showIfNotVip(Context context, VipDialogListener listener, boolean canSkip) {
        if (UserManager.getInstance().isVip()) {
            listener.onVipAvailable();
        } else {
            (new VipDialog(context, listener, canSkip)).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    /**
     * On first display super.show runs onCreate, which finds and binds the views; initViews then
     * runs again here and looks up the buttons and the show-ad visibility once more.
     */
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }
}
