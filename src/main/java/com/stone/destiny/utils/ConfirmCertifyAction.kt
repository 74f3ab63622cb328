/*
 * Dialog confirm callback that first runs the wrapped onConfirm with the dialog, then launches
 * LivingCertifyPureActivity from the activity with the given index.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.certification.LivingCertifyPureActivity

class ConfirmCertifyAction(private val onConfirm: (AlertDialog) -> Unit, private val activity: BaseActivity, private val index: Int) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        onConfirm(dialog)
        LivingCertifyPureActivity.launch(activity, index)
    }
}
