/*
 * Reusable no-argument action that dismisses DialogHelper's loading dialog.
 */
package com.stone.destiny.adapter

import com.stone.destiny.utils.DialogHelper

object HideLoadingActionSecond : () -> Unit {
    override fun invoke() {
        DialogHelper.dismissLoadingDialog()
    }

}
