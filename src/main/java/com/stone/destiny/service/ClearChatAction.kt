/*
 * Shared callback that dismisses the message snackbar when invoked.
 */
package com.stone.destiny.service

import com.stone.destiny.utils.DialogHelper

internal object ClearChatAction : () -> Unit {

    override fun invoke() {
        DialogHelper.dismissMessageSnackbar()
    }
}
