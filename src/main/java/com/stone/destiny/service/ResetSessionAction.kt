/*
 * Marks the call closed, dismisses the call notice, then unregisters the service's system-message
 * observer.
 */
package com.stone.destiny.service

import com.stone.destiny.utils.DialogHelper

internal class ResetSessionAction(private val service: MessageService) : () -> Unit {

    override fun invoke() {
        service.isCallClosed = true
        DialogHelper.dismissCallNotice(true, true)
        service.unregisterSystemMessageObserver()
    }
}
