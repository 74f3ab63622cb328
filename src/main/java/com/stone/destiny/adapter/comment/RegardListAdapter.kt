/*
 * Lists users in a follow list and gives each a button whose label, colours and click action
 * depend on flag and the item's regardFlag. flag is compared with RegardType.ME_REGARD.value, and
 * any other value is treated as the other list. When regardFlag is true, both lists show the same
 * grey mutual label and a tap calls onFollowClick. Only the false case differs: ME_REGARD offers
 * unfollow, and the other list offers follow-back.
 */
package com.stone.destiny.adapter.comment

import app.ui.adapter.RegardClickListener
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.stone.destiny.moments.mvp.api.model.Regard
import de.hdodenhof.circleimageview.CircleImageView
import app.support.AvatarLoader
import tang.hlcc.chuchu.R

class RegardListAdapter(
    private val flag: String,
    private var listener: RegardClickListener? = null,
    layoutResId: Int = R.layout.item_me_regard_list,
    list: MutableList<Regard>? = ArrayList()
) : BaseQuickAdapter<Regard, BaseViewHolder>(layoutResId, list) {

    override fun convert(holder: BaseViewHolder, item: Regard) {
        // The listener captures this bind's item and is replaced when the view is rebound. With
        // regardFlag false, a tap calls onUnfollow in the ME_REGARD list and onFollow otherwise.
        holder.itemView.findViewById<TextView>(R.id.tvRegard).setOnClickListener {
            if (flag == RegardType.ME_REGARD.value) {
                if (item.regardFlag)
                    listener?.onFollowClick(item)
                else
                    listener?.onUnfollow(item)
            } else {
                if (item.regardFlag)
                    listener?.onFollowClick(item)
                else
                    listener?.onFollow(item)
            }
        }
        holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
            // An avatar tap reports the whole item through onItemClick.
            listener?.onItemClick(item)
        }
        AvatarLoader.loadAvatar(item.userLogo, true, holder.itemView.findViewById(R.id.ivAvatar))
        // The fixed account names are swapped for display names. replace matches anywhere in the
        // name, not only the whole name.
        holder.itemView.findViewById<TextView>(R.id.tvUserName).text = item.userName
            .replace("rumorCenter", "楚楚辟谣中心")
            .replace("customerService", "客服")
        // These display branches mirror the click branches above. Every branch sets text, colour
        // and background together, so a recycled view never keeps the previous row's style.
        if (flag == RegardType.ME_REGARD.value) {
            if (item.regardFlag) {
                holder.itemView.findViewById<TextView>(R.id.tvRegard).apply {
                    text = "互相关注"
                    setTextColor(context.getColor(R.color.color_ffb2b3ba))
                    setBackgroundResource(R.drawable.common_btn_selector_gray)
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvRegard).apply {
                    text = "取消关注"
                    setTextColor(context.getColor(R.color.color_FF07082F))
                    setBackgroundResource(R.drawable.common_btn_selector_cancel)
                }
            }
        } else {
            if (item.regardFlag) {
                holder.itemView.findViewById<TextView>(R.id.tvRegard).apply {
                    text = "互相关注"
                    setTextColor(context.getColor(R.color.color_ffb2b3ba))
                    setBackgroundResource(R.drawable.common_btn_selector_gray)
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvRegard).apply {
                    text = "回关"
                    setTextColor(context.getColor(R.color.color_FF07082F))
                    setBackgroundResource(R.drawable.common_btn_selector)
                }
            }
        }
    }
}
