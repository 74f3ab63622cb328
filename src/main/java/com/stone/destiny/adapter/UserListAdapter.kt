/*
 * Binds each user record, a Gson JsonObject, into an item_list_home row and turns taps into calls
 * on four optional listener callbacks. bindItemView first resets each view it may change so a
 * recycled row carries nothing over. It then sets the label, badge, photos and buttons from fields
 * such as sex, userStatus, grade, headIcon and the picture fields. Images go through loadAvatar,
 * which tags the ImageView with its URL so that TaggedImageTarget drops results arriving after the
 * view was rebound. A follow tap hands the listener success and failure callbacks, and success
 * marks the record as hearted and rebinds the row.
 */
package com.stone.destiny.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.view.binding.dpIntToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class UserListAdapter(context: Context) : LoadMoreAdapter<JsonObject>(context) {

    /**
     * Receives the user id, the row position and two callbacks for the caller to run when the
     * follow request ends; both callbacks rebind the row.
     */
    private var followListener: ((id: String, position: Int, success: () -> Unit, failure: () -> Unit) -> Unit)? = null
    private var channelListener: ((id: String, channel: String, position: Int) -> Unit)? = null
    private var avatarListener: ((id: String, avatar: String, position: Int) -> Unit)? = null
    private var itemListener: ((id: String, position: Int) -> Unit)? = null

    override fun bindItemView(itemView: View, item: JsonObject, type: Int, position: Int) {
        super.bindItemView(itemView, item, type, position)
        val defaultImageId: Int
        // Any sex value other than M takes the female branch, which sets both the default avatar
        // and the icon beside the info text.
        if (item.get("sex").asString == "M") {
            defaultImageId = R.mipmap.icn_default_avatar_male
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_male, null), null, null, null)
        } else {
            defaultImageId = R.mipmap.icn_default_avatar_female
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_female, null), null, null, null)
        }
        itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).isSelected = true
        itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).isFocusable = true
        itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).isFocusableInTouchMode = true
        // Nulling the tag before clearing means the cleared request's TaggedImageTarget no longer
        // matches, so it cannot overwrite the default avatar that is set next.
        itemView.findViewById<CircleImageView>(R.id.iv_avatar).tag = null
        Glide.with(itemView).clear(itemView.findViewById<CircleImageView>(R.id.iv_avatar))
        itemView.findViewById<CircleImageView>(R.id.iv_avatar).setImageResource(defaultImageId)
        // Without a headIcon, the default avatar chosen by sex stays in place.
        if (!item.get("headIcon").isJsonNull && item.get("headIcon").asString.isNotEmpty()) {
            loadAvatar(
                    item.get("headIcon").asString,
                    defaultImageId,
                    itemView.findViewById(R.id.iv_avatar)
            )
        }
        // A nonzero status for a user that UserManager.isStealthMe accepts gets the same active
        // label as status 0. Statuses that pass none of these tests change nothing here, leaving
        // whatever label and background the recycled view last had.
        if (item.get("userStatus").asInt != 0 && UserManager.isStealthMe(item.get("id").asString)) {
            itemView.findViewById<TextView>(R.id.tv_online_state).text = "刚刚活跃"
            itemView.findViewById<TextView>(R.id.tv_online_state).setBackgroundResource(R.mipmap.icn_active_state_bg)
        } else if (item.get("userStatus").asInt == 0) {
            itemView.findViewById<TextView>(R.id.tv_online_state).text = "刚刚活跃"
            itemView.findViewById<TextView>(R.id.tv_online_state).setBackgroundResource(R.mipmap.icn_active_state_bg)
        } else if (item.get("userStatus").asInt == 1 || item.get("userStatus").asInt == 3 || item.get("userStatus").asInt == 4) {
            itemView.findViewById<TextView>(R.id.tv_online_state).text = "在线"
            itemView.findViewById<TextView>(R.id.tv_online_state).setBackgroundResource(R.mipmap.icn_online_state_bg)
        } else if (item.get("userStatus").asInt == 2) {
            itemView.findViewById<TextView>(R.id.tv_online_state).text = "离开"
            itemView.findViewById<TextView>(R.id.tv_online_state).setBackgroundResource(R.mipmap.icn_offline_state_bg)
        }
        // The size reset and Glide clear undo the fixed 46x18dp size and the GIF load of a
        // recommended row before this view is reused. Badges are tried in order: upRecommend 1,
        // grade OPT, grade S, then the two userFlag values. For example, upRecommend 0 with grade
        // S and userFlag 土豪 gets the heartbeat icon.
        itemView.findViewById<ImageView>(R.id.iv_user_mark).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        itemView.findViewById<ImageView>(R.id.iv_user_mark).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.iv_user_mark))
        if (item.get("upRecommend").asInt == 1) {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).layoutParams.height = itemView.context.dpIntToPx(18)
            itemView.findViewById<ImageView>(R.id.iv_user_mark).layoutParams.width = itemView.context.dpIntToPx(46)
            Glide.with(itemView).asGif().load(R.drawable.icn_recommend).into(itemView.findViewById<ImageView>(R.id.iv_user_mark))
        } else if (item.get("grade").asString == "OPT") {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).setImageResource(R.mipmap.icn_optimize)
        } else if (item.get("grade").asString == "S") {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).setImageResource(R.mipmap.icn_heartbeat)
        } else if (item.get("userFlag").asString == "土豪") {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).setImageResource(R.mipmap.icn_marked_wealthy)
        } else if (item.get("userFlag").asString == "新人") {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).setImageResource(R.mipmap.icn_marked_noob)
        } else {
            itemView.findViewById<ImageView>(R.id.iv_user_mark).setImageDrawable(null)
        }
        itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).text = item.get("userName").asString
        itemView.findViewById<ImageView>(R.id.iv_body).visibility = if (item.get("isBody").asInt == 1) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.iv_real).visibility = if (item.get("isReal").asInt == 1) View.VISIBLE else View.GONE
        // Income and hometown each add a separator segment only when present and non-empty; for
        // example, age 25 with no income and hometown Chengdu gives 25岁 | Chengdu.
        var income = ""
        if (!item.get("income").isJsonNull && item.get("income").asString.isNotEmpty()) {
            income = " | 月薪" + item.get("income").asString
        }
        var hometown = ""
        if (!item.get("hometown").isJsonNull && item.get("hometown").asString.isNotEmpty()) {
            hometown = " | " + item.get("hometown").asString
        }
        itemView.findViewById<AppCompatTextView>(R.id.tv_user_info).text = "${item.get("age").asString}岁${income}${hometown}"
        // Each album picture is hidden when its field is null or empty, and otherwise loads with
        // placeholder id 0.
        if (!item.get("picture1").isJsonNull && item.get("picture1").asString.isNotEmpty()) {
            itemView.findViewById<CircleImageView>(R.id.iv_album_left).visibility = View.VISIBLE
            loadAvatar(
                    item.get("picture1").asString,
                    0,
                    itemView.findViewById(R.id.iv_album_left)
            )
        } else {
            itemView.findViewById<CircleImageView>(R.id.iv_album_left).visibility = View.GONE
        }
        if (!item.get("picture2").isJsonNull && item.get("picture2").asString.isNotEmpty()) {
            itemView.findViewById<CircleImageView>(R.id.iv_album_right).visibility = View.VISIBLE
            loadAvatar(
                    item.get("picture2").asString,
                    0,
                    itemView.findViewById(R.id.iv_album_right)
            )
        } else {
            itemView.findViewById<CircleImageView>(R.id.iv_album_right).visibility = View.GONE
        }
        // Statuses 3 and 4 put a live-room icon on the action button. For other statuses, the
        // action button acts as the follow button while isHeart is 0, and a hearted user gets the
        // chat button instead. In each branch exactly one of action and chat is visible.
        val userStatus = item.get("userStatus").asInt
        if (userStatus == 3) {
            itemView.findViewById<ImageView>(R.id.iv_action).setImageResource(R.mipmap.living_icon)
            itemView.findViewById<ImageView>(R.id.iv_action).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_chat).visibility = View.GONE
        } else if (userStatus == 4) {
            itemView.findViewById<ImageView>(R.id.iv_action).setImageResource(R.mipmap.live_link_mic)
            itemView.findViewById<ImageView>(R.id.iv_action).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_chat).visibility = View.GONE
        } else {
            if (item.get("isHeart").asInt == 0) {
                itemView.findViewById<ImageView>(R.id.iv_action).setImageResource(R.mipmap.icn_touched)
                itemView.findViewById<ImageView>(R.id.iv_action).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_chat).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_chat).visibility = View.VISIBLE
            }
        }
        // This replaces the row listener set by super.bindItemView, so a row tap reaches
        // avatarListener and never itemClickListener.
        itemView.setOnClickListener { onAvatarClicked(item, position, it) }
        // userStatus is captured at bind time, so onActionClicked routes on the status this row
        // was drawn with.
        itemView.findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            onActionClicked(userStatus, item, position, it)
        }
        itemView.findViewById<ImageView>(R.id.iv_chat).setOnClickListener { onChatClicked(item, position, it) }
    }

    // Views are recycled, so a result is only applied if the view still expects this url.
    private class TaggedImageTarget(
            imageView: ImageView,
            private val url: String
    ) : CustomViewTarget<ImageView, Drawable>(imageView) {

        private val imageView: ImageView get() = view

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (imageView.tag == url) imageView.setImageDrawable(errorDrawable)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (imageView.tag == url) imageView.setImageDrawable(resource)
        }

        /**
         * Runs when the request is cleared, for example by Glide.clear in bindItemView; the tag
         * check stops a stale clear from wiping a newer image.
         */
        override fun onResourceCleared(placeholder: Drawable?) {
            if (imageView.tag == url) imageView.setImageDrawable(placeholder)
        }
    }


    /**
     * The tag must be set before into() because every target callback compares against it.
     * placeholderId serves as both the loading image and the error image. Images are decoded at
     * 300 by 300, and DiskCacheStrategy.RESOURCE caches the decoded result on disk.
     */
    private fun loadAvatar(imageUrl: String, placeholderId: Int, imageView: ImageView) {
        imageView.tag = imageUrl
        Glide.with(context)
                .load(imageUrl)
                .error(placeholderId)
                .placeholder(placeholderId)
                .override(300, 300)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(TaggedImageTarget(imageView, imageUrl))
    }

    /**
     * On success, isHeart 1 is written into the record itself, so the rebind from
     * notifyItemChanged shows the chat button in place of the action button. On failure, the row
     * is rebound with the record unchanged.
     */
    private fun onFollowClicked(item: JsonObject, position: Int, view: View) {
        followListener?.invoke(
                item.get("id").asString,
                position,
                {
                    item.addProperty("isHeart", 1)
                    notifyItemChanged(position)
                },
                {
                    notifyItemChanged(position)
                }
        )
    }

    private fun onAvatarClicked(item: JsonObject, position: Int, view: View) {
        // A JSON null headIcon is passed as an empty string.
        avatarListener?.invoke(item.get("id").asString, if (item.get("headIcon").isJsonNull) "" else item.get("headIcon").asString, position)
    }

    private fun onChatClicked(item: JsonObject, position: Int, view: View) {
        itemListener?.invoke(item.get("id").asString, position)
    }

    /**
     * Live statuses 3 and 4 open the channel named in the record's channel field; every other
     * status is a follow request.
     */
    private fun onActionClicked(userStatus: Int, item: JsonObject, position: Int, view: View) {
        if (userStatus == 3 || userStatus == 4) {
            channelListener?.invoke(
                    item.get("id").asString,
                    item.get("channel").asString,
                    position
            )
        } else {
            onFollowClicked(item, position, view)
        }
    }

    /**
     * Until a listener is set, its tap does nothing, because each handler invokes its listener
     * through ?.
     */
    fun setItemListener(listener: (id: String, position: Int) -> Unit) {
        itemListener = listener
    }

    fun setAvatarListener(listener: (id: String, avatar: String, position: Int) -> Unit) {
        avatarListener = listener
    }

    fun setChannelListener(listener: (id: String, channel: String, position: Int) -> Unit) {
        channelListener = listener
    }

    fun setFollowListener(listener: (id: String, position: Int, success: () -> Unit, failure: () -> Unit) -> Unit) {
        followListener = listener
    }

    /**
     * Every row uses type 1, which stays distinct from footer type 0, so rows never receive the
     * footer layout.
     */
    override fun getItemType(position: Int) = 1

    override fun getItemLayoutId2(type: Int) = R.layout.item_list_home


}
