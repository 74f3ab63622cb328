package message

import com.stone.destiny.utils.EventHub

/**
 * Receives the payload of each custom system notification, with the type named by its
 * "messageType" field.
 */
interface MessageListener<T> {
    fun onMessage(type: EventHub.SystemMessageType2, data: T)
}
