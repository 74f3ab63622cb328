/*
 * Binds paged visitor entries from JSON to item_list_visitor rows: avatar, name, visit time, age
 * and visit count. The sex field chooses both the icon beside the age and the default avatar. When
 * there is a headIcon URL, the URL is stored as the avatar view's tag and Glide loads into
 * VisitorAvatarTarget. That target applies a result only while the tag still matches, so a late
 * load for a recycled row cannot overwrite a newer one.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.view.CircleImageView
import kotlinx.android.synthetic.main.item_list_visitor.view.*
import tang.hlcc.chuchu.R

class VisitorAdapter(context: Context) : LoadMoreAdapter<JsonObject>(context) {

    companion object {
        private const val TYPE = 1
    }

    override fun bindItemView(itemView: View, data: JsonObject, position: Int, pageIndex: Int) {
        super.bindItemView(itemView, data, position, pageIndex)

        // Each branch sets the age icon and then yields the default avatar; any value other than
        // "M" counts as female.
        val defaultImage = if (data.get("sex").asString == "M") {
            itemView.textView_visitor_item_age.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_male, null), null, null, null)
            R.mipmap.icn_default_avatar_male
        } else {
            itemView.textView_visitor_item_age.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_female, null), null, null, null)
            R.mipmap.icn_default_avatar_female
        }

        if (data.get("headIcon").isJsonNull) {
            // A null tag makes targets from earlier binds of this view ignore their late results.
            itemView.imageView_avatar.tag = null
            itemView.imageView_avatar.setImageResource(defaultImage)
        } else {
            itemView.imageView_avatar.tag = data.get("headIcon").asString
            Glide.with(context)
                    .load(data.get("headIcon").asString)
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(VisitorAvatarTarget(itemView, data, itemView.imageView_avatar))
        }

        itemView.textView_user_name.text = data.get("userName").asString
        itemView.textView_visitor_item_time.text = data.get("visitTime").asString
        // For example, age 25 reads "25岁" and visitCnt 3 reads "看过3次".
        itemView.textView_visitor_item_age.text = data.get("age").asString + "岁"
        itemView.textView_visitor_item_count.text = "看过" + data.get("visitCnt").asString + "次"
    }

    /**
     * Each callback compares the view's current tag with this item's headIcon URL and does nothing
     * if they differ.
     */
    private class VisitorAvatarTarget(private val itemView: View, private val itemData: JsonObject, target: CircleImageView) : CustomViewTarget<ImageView, Drawable>(target) {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (itemView.imageView_avatar.tag == itemData.get("headIcon").asString)
                itemView.imageView_avatar.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (itemView.imageView_avatar.tag == itemData.get("headIcon").asString)
                itemView.imageView_avatar.setImageDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            if (itemView.imageView_avatar.tag == itemData.get("headIcon").asString)
                itemView.imageView_avatar.setImageDrawable(placeholder)
        }
    }

    override fun getItemLayoutId2(position: Int): Int {
        return R.layout.item_list_visitor
    }

    override fun getItemType(position: Int): Int {
        // Every row uses the same view type, 1.
        return TYPE
    }

}
