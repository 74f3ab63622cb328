/*
 * Takes the dialog and the typed exchange password and passes them to
 * DialogHelper.checkExchangePassword with two outcomes. On the first, it clears FLAG_SECURE,
 * dismisses the entry dialog, then calls onConfirmed. On the second, it opens a choice dialog with
 * two options. Resetting the password dismisses the entry dialog and starts the identity dialog
 * with identityType and onIdentitySelected. Waiting until tomorrow clears the flag and dismisses.
 */
package com.stone.destiny.utils

import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class PasswordEntryCallback(
    private val activity: BaseActivity,
    private val onConfirmed: () -> Unit,
    private val identityType: Int,
    private val onIdentitySelected: (AlertDialog) -> Unit
) : (AlertDialog, String) -> Unit {

    override fun invoke(dialog: AlertDialog, password: String) {
        onPasswordEntered(dialog, password)
    }

    fun onPasswordEntered(dialog: AlertDialog, password: String) {
        DialogHelper.checkExchangePassword(activity, password, {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            dialog.dismiss()
            onConfirmed.invoke()
        }, {
            DialogHelper.showSmallChooseDialog(activity, "您今日已连续输入错误3次，请明日再试或者点击\"忘记密码\"进行重置", "忘记密码", {
                dialog.dismiss()
                DialogHelper.startIdentityDialog(activity, identityType, onIdentitySelected)
            }, "明日再试", {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                dialog.dismiss()
            })
        })
    }
}
