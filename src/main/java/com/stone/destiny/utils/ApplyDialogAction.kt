package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog as c_2
import com.stone.destiny.activity.BaseActivity

/**
 * Lets DialogHelper.loadSettings run wherever a dialog callback is expected.
 */
class ApplyDialogAction(private val activity: BaseActivity) : (c_2) -> Unit {
    override fun invoke(dialog: c_2) {
        DialogHelper.confirmAbandonPasswordRecovery(activity, dialog)
    }
}
