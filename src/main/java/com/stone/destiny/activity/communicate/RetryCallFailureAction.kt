/*
 * Re-requests the call charge with chatId only; CommunicationCallback schedules it for retry
 * errors other than the two special codes.
 */
package com.stone.destiny.activity.communicate

class RetryCallFailureAction(private val activity: CallActivity, private val chatId: Long) : () -> Unit {
    override fun invoke() {
        activity.requestCallCharge(chatId)
    }
}
