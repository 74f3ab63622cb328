/*
 * Close-button listener bound to one dialog. It ignores the clicked view, clears FLAG_SECURE on
 * the activity window so screenshots are no longer blocked, then dismisses the dialog.
 */
package com.stone.destiny.utils

import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class DismissWindowClickListener(
    private val activity: BaseActivity,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(it: View) {
        onCloseClick(it)
    }

    fun onCloseClick(it: View) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.dismiss()
    }
}
