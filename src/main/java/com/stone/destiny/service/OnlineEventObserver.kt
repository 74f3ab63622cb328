/*
 * Forwards NIM online-status events to the event bus as an ONLINE message-view update with no
 * contact list.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.event.model.Event
import com.stone.destiny.utils.EventHub as RxBus

internal object OnlineEventObserver : Observer<List<Event>> {

    override fun onEvent(t: List<Event>) {
        RxBus.instance.post(RxBus.MessageViewInfo(RxBus.MessageViewType.ONLINE, null, t))
    }
}
