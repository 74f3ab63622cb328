/*
 * Hands each message to the activity's sendMessage, always with the same fixed flag pattern.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.msg.model.IMMessage

internal class SendMessageCallback(
    private val activity: TextChatActivity,
) : (IMMessage) -> Unit {
    public override fun invoke(message: IMMessage) {
        activity.sendMessage(message, false, false, true, true, false)
    }
}
