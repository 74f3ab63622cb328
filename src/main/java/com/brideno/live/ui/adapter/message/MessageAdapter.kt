/*
 * Shows live-room chat lines from a list of HostStatusMessage, one TextRowBinding row per message.
 * onBindViewHolder fills the row and stores its position in the view's tag. The nickname click
 * listener, set once in onCreateViewHolder, reads that tag back to pick the message, so a row must
 * be bound before its click works. Attaching a row reports its position to the ChatMessageAdapter
 * helper.
 */
package com.brideno.live.ui.adapter.message

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.brideno.common.ui.spannable.span.ColorSpan
import app.binding.TextRowBinding
import message.HostStatusMessage
import spannable.applySpan
import viewholder.MessageViewHolder

class MessageAdapter(
    private val list: MutableList<HostStatusMessage> = mutableListOf(),
    private val helper: ChatMessageAdapter<HostStatusMessage>
) : RecyclerView.Adapter<MessageViewHolder>() {

    private var itemClickListener: OnItemClickListener2? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val hostMsg = list[position]
        // 16: 直播间提示消息，不显示等级和昵称
        val isSecondTips = hostMsg.type == 16

        holder.binding.tvLevel.isVisible = !isSecondTips
        holder.binding.tvNickName.isVisible = !isSecondTips
        // The tag must be refreshed on every bind because views are recycled, and the click
        // listener relies on it.
        holder.itemView.tag = position
        holder.binding.firstText.text = hostMsg.message
        holder.binding.tvNickName.text = hostMsg.userInfo.userName
        holder.binding.tvLevel.text = hostMsg.userInfo.grade.toString()
        // Matches the greeting that MessageFactory also exposes as welcomeMessage, and adds an @
        // before the sender's name.
        if (hostMsg.message.equals("欢迎来到我的直播间，可以连麦聊聊")) {
            holder.binding.tvNickName.text = "@" + hostMsg.userInfo.userName
        }

        // 18: 礼物消息
        if (hostMsg.type == 18) {
            val fullText = hostMsg.message
            // 语法糖写法（使用扩展函数）
            val spannableString = fullText?.applySpan(
                ColorSpan("#FFFACC0B"),
            )
            holder.binding.firstText.text = spannableString
        }

    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int = list[position].type

    /**
     * Every view type uses the same row layout; viewType is not read here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return TextRowBinding
            .inflate(LayoutInflater.from(parent.context))
            .let { binding ->
                binding.tvNickName.setOnClickListener {
                    itemClickListener?.onItemClick(list[(binding.root.tag as Int)])
                }
                MessageViewHolder(binding)
            }
    }

    override fun onViewAttachedToWindow(holder: MessageViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition is the holder's current adapter position and can be
        // RecyclerView.NO_POSITION while updates are pending.
        helper.onItemAttached(holder.adapterPosition)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener2) {
        itemClickListener = onItemClickListener
    }

    fun interface OnItemClickListener2 {
        fun onItemClick(message: HostStatusMessage)
    }
}
