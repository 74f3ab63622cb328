/*
 * Compares the confirmation entry with the first password. On a match, it saves the password
 * through DialogHelper and passes an action that unlocks the window and closes the dialog.
 * Otherwise it shows a toast.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import app.toast.ToastUtils
import com.stone.destiny.activity.BaseActivity

class PasswordConfirmHandler(
    private val expectedPassword: String,
    private val activity: BaseActivity,
) : (AlertDialog, String) -> Unit {
    override fun invoke(againDialog: AlertDialog, againPassword: String) {
        // Exact string comparison, so any difference, including in case or spacing, counts as a
        // mismatch.
        if (expectedPassword == againPassword) {
            DialogHelper.setExchangePassword(
                activity,
                againPassword,
                UnlockAndDismissAction(activity, againDialog)
            )
        } else {
            // The dialog is left open so the user can type again.
            ToastUtils.showShortToast("密码有误，请重新输入")
        }
    }
}
