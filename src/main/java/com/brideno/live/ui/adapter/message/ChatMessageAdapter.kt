package com.brideno.live.ui.adapter.message

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the chat messages of a live room for the RecyclerView that shows them (its adapter reads
 * dataList()), follows the newest message while the list is at its end, and otherwise counts the
 * messages that came in below as unread.
 */
class ChatMessageAdapter<T>(private val mContext: Context) {

    /**
     * What the chat list reports to its owner.
     */
    interface ChatMessageAdapterListener<T> {
        /**
         * The chat area was tapped.
         */
        fun onChatAreaClick()

        fun onUnreadCountChanged(count: Int)

        /**
         * A message was added.
         */
        fun onMessageChanged(model: T)
    }

    private val data = mutableListOf<T>()
    private var recyclerView: RecyclerView? = null
    private var unreadView: TextView? = null
    private var listener: ChatMessageAdapterListener<T>? = null
    private var unreadCount = 0

    fun dataList(): MutableList<T> = data

    @SuppressLint("ClickableViewAccessibility")
    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        val detector = GestureDetector(mContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                listener?.onChatAreaClick()
                return false
            }
        })
        recyclerView.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            false
        }
    }

    fun attachUnreadView(unreadView: TextView) {
        this.unreadView = unreadView
    }

    fun setAdapterListener(listener: ChatMessageAdapterListener<T>) {
        this.listener = listener
    }

    fun addMessage(message: T) {
        val atEnd = isAtEnd()
        data.add(message)
        recyclerView?.adapter?.notifyItemInserted(data.size - 1)
        listener?.onMessageChanged(message)
        if (atEnd) {
            scrollToBottom()
        } else {
            setUnread(unreadCount + 1)
        }
    }

    fun addMessages(messages: List<T>) {
        if (messages.isEmpty()) return
        val start = data.size
        data.addAll(messages)
        recyclerView?.adapter?.notifyItemRangeInserted(start, messages.size)
        scrollToBottom()
    }

    fun replaceMessages(messages: List<T>) {
        data.clear()
        data.addAll(messages)
        setUnread(0)
        refresh()
    }

    fun refresh() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Drops every message; the caller refreshes the list.
     */
    fun reset() {
        data.clear()
        setUnread(0)
    }

    fun scrollToBottom() {
        if (data.isNotEmpty()) {
            recyclerView?.scrollToPosition(data.size - 1)
        }
        setUnread(0)
    }

    /**
     * Marks everything read and shows the newest message.
     */
    fun clearUnread() {
        scrollToBottom()
    }

    /**
     * A message came into view: it and every message above it are read.
     */
    fun onItemAttached(position: Int) {
        if (position < 0 || unreadCount == 0) return
        val left = data.size - 1 - position
        if (left < unreadCount) {
            setUnread(left)
        }
    }

    private fun isAtEnd(): Boolean {
        val list = recyclerView ?: return true
        return !list.canScrollVertically(1)
    }

    private fun setUnread(count: Int) {
        if (unreadCount == count) return
        unreadCount = count
        unreadView?.visibility = if (count > 0) View.VISIBLE else View.GONE
        listener?.onUnreadCountChanged(count)
    }
}
