/*
 * Reusable no-argument action that dismisses DialogHelper's loading dialog.
 */
package com.stone.destiny.adapter

import com.stone.destiny.utils.DialogHelper

object HideLoadingAction : () -> Unit {
    override fun invoke() {
        DialogHelper.dismissLoadingDialog()
    }

}
