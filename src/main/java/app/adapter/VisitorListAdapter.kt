/*
 * Binds visitor JSON objects to rows in a load-more list: an avatar, the user name, a fixed
 * guarding status and two day counts read from the object. When userLogo is JSON null the avatar
 * falls back to a sex-based default image. Otherwise it is loaded remotely, and the view's tag
 * ties each load to the row's logo URL. The layout and item type come from the two overrides at
 * the end.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.google.gson.JsonObject
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class VisitorListAdapter(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {
    override fun bindItemView(itemView: View, itemData: JsonObject, index: Int, position: Int) {
        // Any sex value other than "M" selects the female default.
        val avatarResId =
            if (itemData["sex"].asString == "M") R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
        if (itemData["userLogo"].isJsonNull) {
            // Clearing the tag makes any earlier Glide callback for this recycled view fail its
            // tag check, so the default avatar stays in place.
            itemView.findViewById<CircleImageView>(R.id.ivAvatar).tag = null
            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageResource(avatarResId)
        } else {
            // The tag guards against a recycled view receiving an older request's image
            itemView.findViewById<CircleImageView>(R.id.ivAvatar).tag = itemData["userLogo"].asString
            Glide.with(context).load(itemData["userLogo"].asString)
                .error(avatarResId).placeholder(avatarResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(object : CustomViewTarget<ImageView, Drawable>(itemView.findViewById<CircleImageView>(R.id.ivAvatar)) {
                    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).tag == itemData["userLogo"].asString)
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).tag == itemData["userLogo"].asString)
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(errorDrawable)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        if (itemView.findViewById<CircleImageView>(R.id.ivAvatar).tag == itemData["userLogo"].asString)
                            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(placeholder)
                    }
                })
        }
        itemView.findViewById<TextView>(R.id.tvUserName).text = itemData["userName"].asString
        itemView.findViewById<TextView>(R.id.tvGuardStatus).text = "守护中"
        // 0xffff850d is an opaque ARGB colour, and toInt keeps its bits as a signed Int.
        itemView.findViewById<TextView>(R.id.tvGuardStatus).setTextColor(0xffff850d.toInt())
        // guardDay and guardInvalidDay are read as strings and inserted into the text unchanged.
        itemView.findViewById<TextView>(R.id.tvGuardDays).text = "已连续守护${itemData["guardDay"].asString}天"
        itemView.findViewById<TextView>(R.id.tvGuardInvalid).text = "还有${itemData["guardInvalidDay"].asString}天失效"
    }

    override fun getItemLayoutId2(viewType: Int): Int {
        return R.layout.item_list_visitor
    }

    override fun getItemType(viewType: Int): Int {
        return 1
    }
}
