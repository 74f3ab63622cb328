/*
 * Publishes a filtered contact list on the event bus as a CONTACT message-view update.
 */
package com.stone.destiny.service

import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.EventHub as RxBus

internal object ContactDataConsumer : Function1<List<ContactMessage>, Unit> {

    override fun invoke(contactData: List<ContactMessage>) {
        RxBus.instance.post(RxBus.MessageViewInfo(RxBus.MessageViewType.CONTACT, contactData))
    }
}
