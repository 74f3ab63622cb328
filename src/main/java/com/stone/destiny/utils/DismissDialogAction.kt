/*
 * Clears FLAG_SECURE on the activity window, then dismisses whichever AlertDialog it is given, so
 * a single instance can close any dialog passed to it.
 */
package com.stone.destiny.utils

import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class DismissDialogAction(
    private val activity: BaseActivity
) : (AlertDialog) -> Unit {

    override fun invoke(dialog: AlertDialog) {
        dismissDialog(dialog)
    }

    fun dismissDialog(dialog: AlertDialog) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.dismiss()
    }
}
