/*
 * Forwards each invocation to TextChatActivity.runChatAction for the held activity.
 */
package com.stone.destiny.activity.communicate

internal class ChatActionCallback(
    private val activity: TextChatActivity,
) : () -> Unit {
    public override fun invoke() {
        TextChatActivity.runChatAction(activity)
    }
}
