/*
 * Binds paged friend entries from JSON to item_list_friend rows, showing each friend's avatar and
 * name. When there is no logo, a male or female default image is chosen from the sex field. When
 * there is a logo URL, the URL is stored as the avatar view's tag and Glide loads into
 * AvatarLoadTarget. That target applies a result only while the tag still matches, so a late load
 * for a recycled row cannot overwrite a newer one.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.view.CircleImageView
import kotlinx.android.synthetic.main.item_list_friend.view.*
import tang.hlcc.chuchu.R

class FriendListAdapter(context: Context) : LoadMoreAdapter<JsonObject>(context) {

    companion object {
        private const val TYPE = 1
    }

    override fun bindItemView(itemView: View, data: JsonObject, position: Int, pageIndex: Int) {
        super.bindItemView(itemView, data, position, pageIndex)

        // Any sex value other than "M" gets the female default.
        val defaultImage = if (data.get("sex").asString == "M")
            R.mipmap.icn_default_avatar_male
        else
            R.mipmap.icn_default_avatar_female

        if (data.get("beckoningUserLogo").isJsonNull) {
            itemView.imageView_avatar.tag = null
            // Cancels any pending load on this view before showing the default, and the null tag
            // makes earlier targets ignore late results.
            Glide.with(context).clear(itemView.imageView_avatar)
            itemView.imageView_avatar.setImageResource(defaultImage)
        } else {
            itemView.imageView_avatar.tag = data.get("beckoningUserLogo").asString
            Glide.with(context)
                    .load(data.get("beckoningUserLogo").asString)
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(AvatarLoadTarget(itemView, data, itemView.imageView_avatar))
        }

        // A JSON null name shows as empty text.
        itemView.textView_user_name.text = if (data.get("beckoningUserName").isJsonNull) "" else data.get("beckoningUserName").asString
    }

    /**
     * Each callback compares the view's current tag with this item's logo URL and does nothing if
     * they differ.
     */
    private class AvatarLoadTarget(private val itemView: View, private val itemData: JsonObject, target: CircleImageView) : CustomViewTarget<ImageView, Drawable>(target) {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (itemView.imageView_avatar.tag == itemData.get("beckoningUserLogo").asString)
                itemView.imageView_avatar.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (itemView.imageView_avatar.tag == itemData.get("beckoningUserLogo").asString)
                itemView.imageView_avatar.setImageDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            if (itemView.imageView_avatar.tag == itemData.get("beckoningUserLogo").asString)
                itemView.imageView_avatar.setImageDrawable(placeholder)
        }
    }

    override fun getItemLayoutId2(position: Int): Int {
        return R.layout.item_list_friend
    }

    override fun getItemType(position: Int): Int {
        // Every row uses the same view type, 1.
        return TYPE
    }

}
