/*
 * Forwards each invocation to TextChatActivity.refreshChatState for the held activity.
 */
package com.stone.destiny.activity.communicate

internal class ResetChatAction(
    private val activity: TextChatActivity,
) : () -> Unit {
    public override fun invoke() {
        TextChatActivity.refreshChatState(activity)
    }
}
