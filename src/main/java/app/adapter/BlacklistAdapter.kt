/*
 * Shows a paged list of blocked users, each row carrying an avatar, a name, the time of blocking
 * and a remove button, all read from a JsonObject. Binding first resets the avatar to a default
 * that depends on gender. When a logo URL is present, binding then starts a Glide load into
 * BlacklistAvatarTarget, which uses the view tag to drop results meant for an earlier row. A
 * remove click is only handed to the listener set through setOnRemoveClickListener. The caller
 * decides whether to call removeItem afterwards, which drops the entry and redraws the whole list.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class BlacklistAdapter(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {

    /**
     * Assigned by setOnRemoveClickListener; while it is null, tapping remove does nothing.
     */
    private var removeListener: ((JsonObject) -> Unit)? = null

    override fun getItemLayoutId2(position: Int) = R.layout.item_list_blacklist

    /**
     * Every row reports type 1, so all rows share the item_list_blacklist layout.
     */
    override fun getItemType(position: Int) = 1

    override fun bindItemView(
        itemView: View,
        itemData: JsonObject,
        position: Int,
        viewType: Int
    ) {
        // Only the exact value "M" picks the male default; any other "sex" value gives the female
        // one.
        val defaultAvatar = if (itemData["sex"].asString == "M") R.mipmap.icn_default_avatar_male
                            else R.mipmap.icn_default_avatar_female
        // The old request is cleared and the tag nulled on this recycled view before the default
        // is set, so a late result from the previous row cannot paint over it.
        Glide.with(context).clear(itemView.findViewById<CircleImageView>(R.id.avatar))
        itemView.findViewById<CircleImageView>(R.id.avatar).tag = null
        itemView.findViewById<CircleImageView>(R.id.avatar).setImageResource(defaultAvatar)
        // A row whose logo is JSON null keeps the default avatar and a null tag, so no target ever
        // paints it.
        if (!itemData["blackUserLogo"].isJsonNull) {
            // The tag is written before the load starts so that the target's tag checks match this
            // row's URL.
            itemView.findViewById<CircleImageView>(R.id.avatar).tag = itemData["blackUserLogo"].asString
            // The default avatar shows while loading and on error, and only the decoded resource
            // is written to the disk cache.
            Glide.with(context)
                    .load(itemData["blackUserLogo"].asString)
                    .error(defaultAvatar)
                    .placeholder(defaultAvatar)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(
                            BlacklistAvatarTarget(
                                    itemView,
                                    itemData,
                                    itemView.findViewById(R.id.avatar)
                            )
                    )
        }
        itemView.findViewById<TextView>(R.id.nameText).text = itemData["blackUserName"].asString
        // The time label is a fixed prefix followed by the raw "blackTime" string, with no date
        // formatting.
        itemView.findViewById<TextView>(R.id.timeText).text = "拉黑时间：".plus(itemData["blackTime"].asString)
        // The listener is replaced on every bind so that it always captures this row's data.
        itemView.findViewById<TextView>(R.id.removeButton).setOnClickListener { view ->
            onRemoveClick(
                    itemData,
                    view
            )
        }
    }

    /**
     * Drops the entry matching data by equality, then redraws every row rather than one.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeItem(data: JsonObject) {
        items.remove(data)
        notifyDataSetChanged()
    }

    // Results are applied only while the avatar's tag still holds this row's logo URL
    class BlacklistAvatarTarget(
        private val itemView: View,
        private val itemData: JsonObject,
        viewTag: View
    ) : CustomViewTarget<ImageView, Drawable>(viewTag as CircleImageView) {
        /**
         * Every callback looks the avatar up again through itemView and compares its tag with this
         * row's logo, so a row already rebound to another user, or to one with no logo, ignores
         * the result.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData["blackUserLogo"].asString) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(errorDrawable)
            }
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData["blackUserLogo"].asString) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(resource)
            }
        }

        override fun onResourceCleared(placeholderDrawable: Drawable?) {
            if (itemView.findViewById<CircleImageView>(R.id.avatar).tag == itemData["blackUserLogo"].asString) {
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(placeholderDrawable)
            }
        }
    }

    /**
     * The clicked view is unused; only the row's data reaches the listener.
     */
    private fun onRemoveClick(itemData: JsonObject, view: View) {
        removeListener?.invoke(itemData)
    }

    fun setOnRemoveClickListener(onRemoveClickListener: (JsonObject) -> Unit) {
        removeListener = onRemoveClickListener
    }
}
