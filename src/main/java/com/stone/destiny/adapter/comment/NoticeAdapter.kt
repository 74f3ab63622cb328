/*
 * Binds notification rows: the avatar, the title, the formatted creation time and one action
 * button. Regard notices turn the button into a follow-back button, which is hidden once
 * regardFlag is set. All other notices show a view button. Avatar and button taps go to the
 * optional NoticeClickListener together with the row's item.
 */
package com.stone.destiny.adapter.comment

import app.ui.adapter.NoticeClickListener
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.stone.destiny.moments.mvp.api.model.NoticeItem
import de.hdodenhof.circleimageview.CircleImageView
import app.support.AvatarLoader
import tang.hlcc.chuchu.R
import app.toast.TimeFormat

class NoticeAdapter(
    layoutResId: Int = R.layout.item_notice,
    private val items: MutableList<NoticeItem> = ArrayList(),
    private var listener: NoticeClickListener? = null
) : BaseQuickAdapter<NoticeItem, NoticeViewHolder>(layoutResId, null) {

    /**
     * Each branch sets the button's visibility, background, text and click listener again. A
     * recycled view keeps whatever the previous row set, so none of these can be skipped.
     */
    override fun convert(holder: NoticeViewHolder, item: NoticeItem) {
        val imageUrl = item.userLogo.toString()
        AvatarLoader.loadAvatar(imageUrl, true, holder.itemView.findViewById(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvNoticeTitle).text = item.getTitle()
        holder.itemView.findViewById<TextView>(R.id.tvNoticeTime).text =
            TimeFormat.formatDisplayTime(item.gmtCreate.toString())
        holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener { view ->
            listener?.onAvatarClick(view, item)
        }
        if (item.isTypeRegard()) {
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt).apply {
                // For example, regardFlag true means the user is already followed back, so the
                // button is hidden.
                visibility = if (item.regardFlag) View.GONE else View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt).apply {
                setBackgroundResource(R.drawable.notice_return_flow_selector)
                text = "回关"
            }
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt).setOnClickListener { view ->
                listener?.onRegardClick(view, item)
            }
        } else {
            // Visibility is restored because a recycled view may have been hidden by an earlier
            // regard row.
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt).apply {
                setBackgroundResource(R.drawable.notice_check_selector)
                text = "查看"
            }
            holder.itemView.findViewById<TextView>(R.id.tvNoticeOpt)
                .setOnClickListener { view -> listener?.onNoticeClick(view, item) }
        }
    }
}
