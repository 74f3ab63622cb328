/*
 * Confirm-button listener that clears FLAG_SECURE, runs the optional onOk action, then dismisses
 * the dialog.
 */
package com.stone.destiny.utils

import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class OkDismissClickListener(
    private val activity: BaseActivity,
    private val onOk: (() -> Unit)?,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(it: View) {
        onOkClick(it)
    }

    fun onOkClick(it: View) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // When onOk is null the click only clears the flag and dismisses; otherwise onOk runs
        // while the dialog is still showing.
        onOk?.invoke()
        dialog.dismiss()
    }
}
