/*
 * Shared dialog action that only closes the QMUI dialog it is attached to; the account-deletion
 * confirmation uses it as its cancel button.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissCancelListener implements QMUIDialogAction.ActionListener {
    public static final DismissCancelListener instance = new DismissCancelListener();

    DismissCancelListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
