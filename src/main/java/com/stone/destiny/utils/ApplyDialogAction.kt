/*
 * Dialog callback that hands its AlertDialog and activity to DialogHelper to confirm abandoning
 * password recovery.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class ApplyDialogAction(private val activity: BaseActivity) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        DialogHelper.confirmAbandonPasswordRecovery(activity, dialog)
    }
}
