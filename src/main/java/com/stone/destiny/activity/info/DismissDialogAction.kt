/*
 * Stateless callback whose only effect is closing the shared loading dialog.
 */
package com.stone.destiny.activity.info

import com.stone.destiny.utils.DialogHelper

internal object DismissDialogAction : () -> Unit {
    override fun invoke() {
        DialogHelper.dismissLoadingDialog()
    }
}
