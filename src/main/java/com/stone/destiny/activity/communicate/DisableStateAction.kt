/*
 * No-argument action that sets the activity's sending state to false through
 * TextChatActivity.setSending.
 */
package com.stone.destiny.activity.communicate

internal class DisableStateAction(private val activity: TextChatActivity) : () -> Unit {
    fun disable() {
        TextChatActivity.setSending(activity, false)
    }

    override fun invoke() = disable()
}
