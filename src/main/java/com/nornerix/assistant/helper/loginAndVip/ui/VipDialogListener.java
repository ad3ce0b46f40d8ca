/*
 * Callbacks for the membership prompt: the user is already a member, or the prompt closed without
 * buying.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

public interface VipDialogListener {
    void onVipAvailable();

    void onDismissed();
}
