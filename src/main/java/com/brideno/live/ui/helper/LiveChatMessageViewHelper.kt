/*
 * Drives the live room's chat list. chatAdapter keeps the messages, scrolling and unread count,
 * and messageListAdapter wraps the same list for the RecyclerView. bindView must run before the
 * list can show anything or unread clicks are handled. pullMessageHistory pages older messages,
 * using lastMessageTime as its cursor, and resetMessages rewinds that cursor.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.brideno.common.logcat.Logger
import com.brideno.live.sdk.rtm.ChatRoomManager
import message.HostStatusMessage as TextWithRoleAttachmentMessage
import com.brideno.live.ui.adapter.message.ChatMessageAdapter
import com.brideno.live.ui.adapter.message.MessageAdapter
import app.binding.LiveRoomBinding2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import listener.ChatMessageCallback
import kotlinx.coroutines.Dispatchers

class LiveChatMessageViewHelper(
    context: Context,
    val callback: ChatMessageCallback
) : LiveViewHelper<LiveRoomBinding2>(context), ChatMessageAdapter.ChatMessageAdapterListener<TextWithRoleAttachmentMessage> {

    private val chatAdapter by lazy {
        ChatMessageAdapter<TextWithRoleAttachmentMessage>(mContext = context)
    }

    private val messageListAdapter by lazy {
        // Shares chatAdapter's data list, so changes made through chatAdapter appear in this
        // adapter.
        MessageAdapter(chatAdapter.dataList(), chatAdapter)
    }

    /**
     * Paging cursor: it starts at 0, each successful pull sets it to the time of the last record
     * returned, and resetMessages sets it back to 0.
     */
    private var lastMessageTime: Long = 0

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)
        binding ?: return
        binding?.let {
            it.rvChatMessage.layoutManager = LinearLayoutManager(context)
            it.rvChatMessage.adapter = messageListAdapter
            chatAdapter.attachRecyclerView(it.rvChatMessage)
            chatAdapter.attachUnreadView(it.unreadTv)
            chatAdapter.setAdapterListener(this)
            // Tapping the unread hint hides it and clears the unread count.
            it.unreadTv.setOnClickListener { view ->
                view.visibility = View.GONE
                chatAdapter.clearUnread()
            }
        }
        // 设置点击事件监听器
        messageListAdapter.setItemClickListener(object : MessageAdapter.OnItemClickListener2 {
            override fun onItemClick(item: TextWithRoleAttachmentMessage) {
                callback.onUserClick(context, item.userInfo.userId)
            }
        })
    }

    fun addMessage(message: TextWithRoleAttachmentMessage) {
        chatAdapter.addMessage(message)
    }

    // 拉取历史消息，只保留文本消息
    fun pullMessageHistory(roomId: String,limit:Int = 10): Flow<List<TextWithRoleAttachmentMessage>> = flow {
        // The flow is cold, so each collection sends a new request and moves the cursor on.
        val response = ChatRoomManager.pullMessageHistory(lastMessageTime, roomId, limit)
        if (response.code == 200 && response.data.isNotEmpty()) {
            // The cursor advances before filtering, so a page holding only non-text records emits
            // an empty list but is still skipped next time.
            lastMessageTime = response.data.last().time
            // The page is reversed before filtering, and records whose attachment is not a
            // TextWithRoleAttachmentMessage are dropped.
            val messages = response.data.reversed().filter { it.attachment is TextWithRoleAttachmentMessage }
                .map { it.attachment as TextWithRoleAttachmentMessage }
            emit(messages)
        } else {
            // Both a non-200 code and an empty page give an empty list and leave the cursor
            // unchanged.
            emit(emptyList())
        }
    }.flowOn(Dispatchers.IO)

    fun clearMessages() {
        // Only clears the unread state; the messages stay.
        chatAdapter.clearUnread()
    }

    fun addMessages(messages: List<TextWithRoleAttachmentMessage>) {
        chatAdapter.addMessages(messages)
    }

    override fun onChatAreaClick() {
        callback.onChatAreaClick()
    }

    override fun onUnreadCountChanged(count: Int) {
        // Shows the count's absolute value, so -3 is displayed as 3.
        binding?.unreadTv?.text = "还有${Math.abs(count)}条未读"
    }

    fun replaceMessages(messages: List<TextWithRoleAttachmentMessage>) {
        chatAdapter.replaceMessages(messages)
    }

    override fun onMessageChanged(model: TextWithRoleAttachmentMessage) {
        Logger.info("model>>>>>$model")
    }

    fun resetMessages() {
        // Rewinds paging along with clearing the adapter, so the next pull starts again from
        // cursor 0.
        lastMessageTime = 0
        chatAdapter.reset()
        messageListAdapter.notifyDataSetChanged()
    }

    fun refreshMessages() {
        chatAdapter.refresh()
    }

    fun scrollToBottom() {
        chatAdapter.scrollToBottom()
    }

}
