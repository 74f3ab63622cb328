/*
 * Callback that closes the call notification and dismisses the call notice, repeating the tail of
 * CallTimeoutAction's teardown.
 */
package com.stone.destiny.service

import com.stone.destiny.utils.DialogHelper

internal class ResetCallStateAction(private val service: MessageService) : () -> Unit {

    override fun invoke() {
        resetCallState()
    }

    fun resetCallState() {
        service.closeCallNotification(true)
        DialogHelper.dismissCallNotice(false, false)
    }
}
