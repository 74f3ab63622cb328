/*
 * Callback that takes an AlertDialog and routes it to one of two DialogHelper prompts, chosen by
 * the loadRecords flag fixed at construction.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class ConfirmDialogCallback(
    private val loadRecords: Boolean,
    private val activity: BaseActivity,
    private val onConfirm: () -> Unit,
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        // The onConfirm action is used only in the false branch.
        if (loadRecords) {
            DialogHelper.confirmAbandonPasswordChange(activity, dialog)
        } else {
            DialogHelper.showGiveUpSettingsDialog(activity, dialog, onConfirm)
        }
    }
}
