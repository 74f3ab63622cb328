/*
 * Feed adapter for square posts, built on BaseQuickAdapter with SquareViewHolder. A full bind
 * fills every view of the post. A bind with a SquareChangeType payload refreshes only the follow
 * or like views. setPushLiked and setRegardByUserId change the beans first, then notify with a
 * payload, adding headerLayoutCount because adapter positions include header rows. Click listeners
 * are attached once per holder and look up their item by position at tap time.
 */
package com.stone.destiny.adapter.comment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.stone.destiny.moments.mvp.api.model.SquarePushBean
import com.stone.destiny.moments.vh.SquareViewHolder
import tang.hlcc.chuchu.R
import app.toast.AppUtils

/* 广场页动态适配器 */
class SquareAdapter(
    layoutResId: Int = R.layout.item_square,
    data: MutableList<SquarePushBean>? = ArrayList(),
    private var listener: OnSquareActionListener? = null
) : BaseQuickAdapter<SquarePushBean, SquareViewHolder>(layoutResId, data) {

    override fun convert(holder: SquareViewHolder, item: SquarePushBean) {
        // The boolean passed with the logo is true only when sex equals "M".
        holder.loadAvatar(item.userLogo, item.sex == "M")
        holder.setName(
            item.userName.replace(
                "rumorCenter", AppUtils.getAppName(context).toString() + "辟谣中心"
            )
        )
        holder.setTime(item.pushTime)
        holder.setGender(item.sex)
        holder.setDesc(item.pushText)
        holder.setImages(item.imageUrls)
        holder.setLabel(item.pushLabelText)
        holder.setFlowUserVisible(item.selfFlag, item.regardFlag)
        holder.setPrivateMessageVisible(item.selfFlag)
        holder.setMoreIconVisible(item.selfFlag)
        holder.setLikeCount(item.likeFlag, item.likeCount)
    }

    override fun convert(holder: SquareViewHolder, item: SquarePushBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // No payload means a full rebind, for example after notifyItemChanged without a payload.
        if (payloads.isEmpty()) {
            convert(holder, item)
            return
        }
        // Only payloads[0] is examined, and any value other than the two enum constants updates
        // nothing.
        if (payloads[0] == SquareChangeType.REGARD) {
            holder.setFlowUserVisible(item.selfFlag, item.regardFlag)
        } else if (payloads[0] == SquareChangeType.LIKE) {
            holder.setLikeCount(item.likeFlag, item.likeCount)
        }
    }

    /**
     * Callbacks are wired by view, not by name: follow goes to onItemClick, more to
     * onCommentClick, private message to onShareClick, the row to onLabelClick, like to
     * onRegardClick and avatar to onAvatarClick.
     */
    override fun onItemViewHolderCreated(holder: SquareViewHolder, viewType: Int) {
        // 关注用户监听
        holder.setFlowUserClickListener {
            // The data index is the adapter position minus the header rows. With one header,
            // position 3 maps to item 2.
            listener?.onItemClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
        // 更多按钮监听
        holder.setMoreIconClickListener {
            listener?.onCommentClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
        // 私信监听
        holder.setPrivateMessageClickListener {
            listener?.onShareClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
        // item监听
        holder.setItemClickListener {
            listener?.onLabelClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
        // 点赞监听
        holder.setLikeClickListener {
            listener?.onRegardClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
        // 头像监听
        holder.setAvatarClickListener {
            listener?.onAvatarClick(getItem(holder.adapterPosition - headerLayoutCount))
        }
    }

    // 设置某条动态的点赞状态
    fun setPushLiked(pushId: Int, liked: Boolean) {
        // An unknown pushId returns without any change or notification.
        val bean = data.find { it.pushId == pushId } ?: return
        bean.likeFlag = liked
        // The count moves by one from the stored value; for example, 5 becomes 6 on a like and 4
        // on an unlike.
        bean.likeCount = if (liked) bean.likeCount + 1 else bean.likeCount - 1
        bean.likeCount = bean.likeCount
        // The LIKE payload limits the rebind to the like views.
        notifyItemChanged(data.indexOf(bean) + headerLayoutCount, SquareChangeType.LIKE)
    }

    // 根据userId设置相关Item的关注状态
    fun setRegardByUserId(userId: Int, flag: Boolean) {
        // Every post by that user is updated, and each one is notified separately with the REGARD
        // payload.
        val list = data.filter { it.userId == userId }
        list.forEach {
            it.regardFlag = flag
            notifyItemChanged(data.indexOf(it) + headerLayoutCount, SquareChangeType.REGARD)
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        // All rows use the single view type 0.
        return 0
    }

    interface OnSquareActionListener {
        fun onAvatarClick(item: SquarePushBean)
        fun onShareClick(item: SquarePushBean)
        fun onCommentClick(item: SquarePushBean)
        fun onLabelClick(item: SquarePushBean)
        fun onItemClick(item: SquarePushBean)
        fun onRegardClick(item: SquarePushBean)
    }

    /**
     * Payload markers that tell the partial convert which views to refresh.
     */
    enum class SquareChangeType {
        LIKE, REGARD
    }
}
