/*
 * Click listener that clears FLAG_SECURE from the activity window and then dismisses its bound
 * dialog, so the window's screenshot and recording block is lifted together with the dialog.
 */
package com.stone.destiny.utils

import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class DismissClickListener(
    private val activity: BaseActivity,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(it: View) {
        onDismissClick(it)
    }

    fun onDismissClick(it: View) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.dismiss()
    }
}
