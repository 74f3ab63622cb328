/*
 * IM observer that forwards each recall notification's message to the event bus as a REVOKE view
 * event for subscribers to handle.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.stone.destiny.utils.EventHub as RxBus

internal object RevokeObserver : Observer<RevokeMsgNotification> {
    override fun onEvent(notification: RevokeMsgNotification) {
        RxBus.getInstance()
            .post(RxBus.MessageViewInfo(messageType = RxBus.MessageViewType.REVOKE, imMessage = notification.message))
    }
}
