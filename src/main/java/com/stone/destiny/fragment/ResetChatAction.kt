/*
 * Chat reset callback that only dismisses the loading dialog through DialogHelper.
 */
package com.stone.destiny.fragment

import com.stone.destiny.utils.DialogHelper

internal object ResetChatAction : () -> Unit {
    override fun invoke() {
        DialogHelper.dismissLoadingDialog()
    }
}
