/*
 * Handles the first entry of a new exchange password. It closes that dialog and opens a second
 * password dialog, whose entry PasswordConfirmHandler compares with this one.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class FirstPasswordHandler(
    private val activity: BaseActivity,
    private val loadRecords: Boolean,
    private val onConfirm: () -> Unit,
) : (AlertDialog, String) -> Unit {
    override fun invoke(firstDialog: AlertDialog, firstPassword: String) {
        // Dismissed before the next dialog is created, so the two are not shown together.
        firstDialog.dismiss()
        DialogHelper.createPasswordDialog(
            activity,
            "设置新兑换密码",
            "请再次输入以确认",
            PasswordConfirmHandler(firstPassword, activity),
            ExchangeDialogCallback(loadRecords, activity, onConfirm)
        )
    }
}
