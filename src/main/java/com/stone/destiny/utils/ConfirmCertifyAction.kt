package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog as c_2
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.certification.LivingCertifyPureActivity

/**
 * Calls onConfirm with the dialog first, then opens LivingCertifyPureActivity with index.
 */
class ConfirmCertifyAction(private val onConfirm: (c_2) -> Unit, private val activity: BaseActivity, private val index: Int) : (c_2) -> Unit {
    override fun invoke(dialog: c_2) {
        onConfirm(dialog)
        LivingCertifyPureActivity.launch(activity, index)
    }
}
