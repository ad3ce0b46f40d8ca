package com.nornerix.assistant.helper.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Stateless, so one instance serves every dialog; a null dialog throws.
 */
internal object DismissClickListener : c.b {
    override fun a(dialog: b?, index: Int) {
        dialog!!.dismiss()
    }
}
