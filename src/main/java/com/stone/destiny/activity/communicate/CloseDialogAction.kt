/*
 * Stateless no-argument action that only closes the shared loading dialog through DialogHelper.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

internal object CloseDialogAction : () -> Unit {
    fun closeDialog() {
        DialogHelper.dismissLoadingDialog()
    }

    override fun invoke() = closeDialog()
}
