/*
 * Renders online-notice JSON records on top of LoadMoreAdapter, each record carrying id, name,
 * sex, age, hometown, tag, avatar URL, unixTime and an isHi flag. bindItemView formats the time
 * relative to today, hides it when the previous record is close in time, and sets gender defaults
 * before loading the avatar through a Glide target that checks a view tag. The hi button either
 * passes the user id to the listener from setItemClickListener or sends a match request and marks
 * the record greeted in place. addItemToTop puts new records at the head.
 */
package com.stone.destiny.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.brideno.common.logcat.Logger.logJson
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class OnlineNoticeAdapter(private val activity: BaseActivity) :
    LoadMoreAdapter<JsonObject>(activity) {

    override fun getItemLayoutId2(viewType: Int): Int = R.layout.item_list_online_notice

    /**
     * Every position reports type 1, whatever viewType is passed.
     */
    override fun getItemType(viewType: Int): Int = 1

    override fun bindItemView(
        itemView: View,
        itemData: JsonObject,
        index: Int,
        position: Int
    ) {
        val unixTime = itemData["unixTime"].asLong
        // unixTime is multiplied by 1000 before each DateUtils2 call. Today's records show only
        // hour and minute, yesterday's add month and day, and older ones add the year. The first
        // item always shows its time; with newer records first, a previous 1000 and a current 800
        // differ by 200, so the time is hidden, while a current 600 differs by 400 and is shown.
        itemView.findViewById<TextView>(R.id.tvTime).text =
            DateUtils2.formatTime(
                if (DateUtils2.isToday(unixTime * 1000)) "HH:mm" else if (DateUtils2.isYesterday(
                        unixTime * 1000
                    )
                ) "MM月dd日 HH:mm" else "yyyy年MM月dd日 HH:mm", unixTime * 1000
            )
        // The time is hidden when the previous item is at most 300 seconds apart
        itemView.findViewById<TextView>(R.id.tvTime).isVisible =
            if (index != 0) (items[index - 1]["unixTime"].asLong - unixTime > 300) else true

        // Set in the same branch as the sex icon; any sex other than "M" gets the female avatar
        // and icon.
        val defaultAvatarId: Int
        if (itemData["sex"].asString == "M") {
            defaultAvatarId = R.mipmap.icn_default_avatar_male
            itemView.findViewById<TextView>(R.id.tvInfo).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    R.mipmap.icn_male,
                    null
                ), null, null, null
            )
        } else {
            defaultAvatarId = R.mipmap.icn_default_avatar_female
            itemView.findViewById<TextView>(R.id.tvInfo).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    R.mipmap.icn_female,
                    null
                ), null, null, null
            )

        }
        // Reset before any load so a recycled row never keeps another record's avatar. The cleared
        // tag also makes late callbacks from an earlier bind fail their check.
        itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageResource(defaultAvatarId)
        itemView.findViewById<CircleImageView>(R.id.ivAvatar).setTag(null)

        // A JSON null or empty headIcon skips loading and leaves the gender default set above.
        if (!itemData["headIcon"].isJsonNull && itemData["headIcon"].asString.isNotEmpty()) {
            // The tag keeps a recycled view from showing another item's avatar
            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setTag(itemData["headIcon"].asString)
            Glide.with(context).load(itemData["headIcon"].asString)
                .error(defaultAvatarId).placeholder(defaultAvatarId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(object : CustomViewTarget<ImageView, Drawable>(itemView.findViewById<CircleImageView>(R.id.ivAvatar)) {
                    // Each callback writes to the view only while its tag still equals this
                    // record's URL; otherwise the row has been rebound and the result is dropped.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).getTag() == itemData["headIcon"].asString) {
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(
                                errorDrawable
                            )
                        }

                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).getTag() == itemData["headIcon"].asString) {
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(
                                placeholder
                            )
                        }
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).getTag() == itemData["headIcon"].asString) {
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(
                                resource
                            )
                        }
                    }

                })
        }

        logJson(itemData)

        itemView.findViewById<TextView>(R.id.tvUserName).text = itemData["userName"].asString
        itemView.findViewById<TextView>(R.id.tvInfo).text =
            itemData["age"].asString + "岁" + if (itemData["hometown"].asString.isNotEmpty()) " | ${itemData["hometown"].asString}" else ""
        val tag = itemData["tag"].asString
        // Only these two tag values have icons; any other value clears the image so a recycled row
        // shows none.
        if (tag == "新人") {
            itemView.findViewById<ImageView>(R.id.ivTag).setImageResource(R.mipmap.icn_tag_noob)
        } else if (tag == "土豪") {
            itemView.findViewById<ImageView>(R.id.ivTag).setImageResource(R.mipmap.icn_tag_wealthy)
        } else {
            itemView.findViewById<ImageView>(R.id.ivTag).setImageDrawable(null)
        }
        // An isHi of 1 marks a record as already greeted, and both the icon and the button's
        // action follow it.
        val isHi = itemData["isHi"].asInt == 1
        if (isHi) {
            itemView.findViewById<ImageView>(R.id.ivHi).setImageResource(R.mipmap.icon_online_notice)
        } else {
            itemView.findViewById<ImageView>(R.id.ivHi).setImageResource(R.mipmap.icon_hi)
        }
        itemView.findViewById<ImageView>(R.id.ivHi).setOnClickListener {
            // isHi and position are captured at bind time; after a successful request the rebind
            // installs a listener with the new value.
            onHiClick(isHi, itemData, itemView, position, it)
        }
    }

    private var itemClickListener2: ((String) -> Unit)? = null

    fun setItemClickListener(listener: (String) -> Unit) {
        this.itemClickListener2 = listener
    }

    private fun onHiClick(
        isHi: Boolean,
        itemData: JsonObject,
        itemView: View,
        position: Int,
        view: View
    ) {
        if (isHi) {
            itemClickListener2?.invoke(itemData["id"].asString)
        } else {
            // Disabled while the request runs so repeated taps do not send it twice; the failure
            // callback turns it back on.
            itemView.findViewById<ImageView>(R.id.ivHi).isClickable = false
            UserManager.sendMatchRequest(activity, itemData["id"].asString, true, {
                itemView.findViewById<ImageView>(R.id.ivHi).isClickable = false
                // The flag is written into the record itself, so the rebind shows the greeted icon
                // and later taps go to the listener.
                itemData.addProperty("isHi", 1)
                notifyItemChanged(position)
                UserManager.syncUserSex(activity)
            }, {
                itemView.findViewById<ImageView>(R.id.ivHi).isClickable = true
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItemToTop(data: JsonObject, enableNotify: Boolean) {
        // Putting a record at index 0 changes which record comes before the old first one, so that
        // row's time visibility needs a full rebind. Passing false lets a caller insert several
        // records and notify once.
        items.add(0, data)
        if (enableNotify)
            this.notifyDataSetChanged()
    }
}
