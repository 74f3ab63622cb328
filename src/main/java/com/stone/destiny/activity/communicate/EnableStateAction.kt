/*
 * No-argument action that sets the activity's sending state to true via setSending.
 */
package com.stone.destiny.activity.communicate

internal class EnableStateAction(private val activity: TextChatActivity) : () -> Unit {
    fun enable() {
        TextChatActivity.setSending(activity, true)
    }

    override fun invoke() = enable()
}
