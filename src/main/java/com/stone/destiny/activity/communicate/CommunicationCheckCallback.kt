/*
 * Callback for a communication-availability check. When invoked it ignores the response and passes
 * its stored strings, dialog and placement flag unchanged to the activity's sendGift. As a result
 * the gift call runs with the arguments captured when the check started.
 */
package com.stone.destiny.activity.communicate

import androidx.appcompat.app.AlertDialog
import com.stone.destiny.network.UserAvailableCommunication

internal class CommunicationCheckCallback(
    private val activity: TextChatActivity,
    private val loadingMsg: String,
    private val rejectMsg: String,
    private val overflowMsg: String,
    private val giftTip: String,
    private val inviteMsg: String,
    private val dialog: AlertDialog,
    private val placeLast: Boolean
) : (UserAvailableCommunication) -> Unit {
    fun onAvailable(response: UserAvailableCommunication) {
        activity.sendGift(
            loadingMsg,
            rejectMsg,
            overflowMsg,
            giftTip,
            inviteMsg,
            dialog,
            placeLast
        )
    }

    override fun invoke(response: UserAvailableCommunication) = onAvailable(response)
}
