/*
 * Re-requests the call charge for chatId with true as the second argument; CommunicationCallback
 * schedules it after a countdown.
 */
package com.stone.destiny.activity.communicate

class RetryCallAction(private val activity: CallActivity, private val chatId: Long) : () -> Unit {
    override fun invoke() {
        activity.requestCallCharge(chatId, true)
    }
}
