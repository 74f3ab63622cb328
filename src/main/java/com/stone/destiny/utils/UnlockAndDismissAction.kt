/*
 * Action given to setExchangePassword. It clears the first-set-password flag, lifts FLAG_SECURE
 * from the activity window and closes the dialog.
 */
package com.stone.destiny.utils

import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity

class UnlockAndDismissAction(
    private val activity: BaseActivity,
    private val dialog: AlertDialog,
) : () -> Unit {
    override fun invoke() {
        UserManager.setFirstSetPassword(false)
        // Without this, the window keeps blocking screenshots and screen recording.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.dismiss()
    }
}
