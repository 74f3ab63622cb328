/*
 * Used as a no-argument callback, it takes one of two paths chosen by hideAfterDelete. It either
 * rebinds the last chat rows of a TextChatActivity or deletes one IMMessage through NIM's
 * MsgService.deleteMsgSelf.
 */
package com.stone.destiny.activity.communicate

import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import tang.hlcc.chuchu.R

class DeleteMessageAction(
    private val hideAfterDelete: Boolean,
    private val custom: Boolean,
    private val activity: TextChatActivity?,
    private val imMessage: IMMessage
) : () -> Unit {
    /**
     * The single-argument constructor always takes the delete path, where the null activity is
     * never touched.
     */
    constructor(message: IMMessage) : this(false, false, null, message)

    fun deleteOrRefresh() {
        if (hideAfterDelete) {
            // Custom messages rebind the last 20 rows, others the last 2; with 5 items and custom
            // false, positions 3 and 4 are rebound.
            val count = if (custom) 20 else 2
            activity!!.findViewById<RecyclerView>(R.id.chatRecyclerView).apply {
                activity.mTextChatAdapter.also {
                    smoothScrollToPosition(it.itemCount)
                    it.notifyItemRangeChanged(it.itemCount - count, count)
                }
            }
        } else {
            NIMClient.getService(MsgService::class.java).deleteMsgSelf(imMessage, "")
        }
    }

    override fun invoke() = deleteOrRefresh()
}
