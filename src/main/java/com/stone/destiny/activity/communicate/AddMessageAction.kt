/*
 * Callback given a prepared IM message. It stores the message in the activity's list, then can
 * scroll the chat list to the end and redraw a row.
 */
package com.stone.destiny.activity.communicate

import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.msg.model.IMMessage
import tang.hlcc.chuchu.R

internal class AddMessageAction(
    private val msg: String,
    private val activity: TextChatActivity,
    private val useLastAdapter: Boolean
) : (IMMessage) -> Unit {
    fun onMessagePrepared(imMessage: IMMessage) {
        // The constructor's msg string is checked, not the message itself. A call marker at its
        // start keeps the message out of the list, but the scroll step below still runs.
        if (!msg.startsWith("<[call_start]>") && !msg.startsWith("<[call_switch]>")) {
            activity.fMessageData.add(imMessage)
        }
        if (useLastAdapter) {
            activity.findViewById<RecyclerView>(R.id.chatRecyclerView).apply {
                activity.mTextChatAdapter.also {
                    smoothScrollToPosition(it.itemCount)
                    // With itemCount 5 this redraws position 3, the row just before the newest.
                    it.notifyItemChanged(it.itemCount - 2)
                }
            }
        }
    }

    override fun invoke(imMessage: IMMessage) = onMessagePrepared(imMessage)
}
