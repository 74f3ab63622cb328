/*
 * Stateless no-argument action that only closes the shared loading dialog through DialogHelper.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

internal object CloseDialogTapAction : () -> Unit {
    fun closeDialogTap() {
        DialogHelper.dismissLoadingDialog()
    }

    override fun invoke() = closeDialogTap()
}
