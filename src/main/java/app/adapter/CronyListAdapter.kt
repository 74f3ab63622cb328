/*
 * Binds each friend row from a JSON object: a gender-based default avatar and name icon, an
 * optional remote avatar loaded with Glide, a display name and an intimacy value line. The remote
 * avatar URL is stored as the image view's tag before loading. Each Glide callback checks that
 * tag, so a recycled row only shows the image requested for its current data. Avatar taps pass the
 * row's userId to the listener registered through setOnAvatarClickListener.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

/**
 * Every row uses one layout and one item type; the JSON fields read during binding are userId,
 * sex, userLogo, userName and closeValue.
 */
class CronyListAdapter(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {
    /**
     * Receives the tapped user's id; it stays null until setOnAvatarClickListener is called, and
     * avatar taps do nothing while it is null.
     */
    private var clickListener: ((id: String) -> Unit)? = null

    /**
     * 点击头像
     */
    private fun onAvatarClick(itemData: JsonObject, view: View) {
        // The safe call skips the invocation when no listener is set; the id is taken from the
        // userId field as a string.
        clickListener?.apply {
            this(itemData.get("userId").asString)
        }
    }

    fun setOnAvatarClickListener(listener: (id: String) -> Unit) {
        clickListener = listener
    }

    override fun getItemLayoutId2(position: Int): Int {
        return R.layout.item_list_crony
    }

    /**
     * A single constant type, so every row is bound by the same code path.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }

    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, viewType: Int) {
        super.bindItemView(itemView, itemData, position, viewType)
        // Holds this row's default avatar resource; it becomes Glide's placeholder and error
        // image, so a slow or failed load shows the gender default.
        var gender = R.mipmap.icn_default_avatar_male
        // Only the exact value M selects the male defaults; any other value, such as W or an empty
        // string, takes the female branch.
        if (itemData.get("sex").asString == "M") {
            itemView.findViewById<CircleImageView>(R.id.avatarImage)
                .setImageResource(R.mipmap.icn_default_avatar_male)
            itemView.findViewById<TextView>(R.id.nameText).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    R.mipmap.icn_male,
                    null
                ), null
            )
        } else {
            gender = R.mipmap.icn_default_avatar_female
            itemView.findViewById<CircleImageView>(R.id.avatarImage)
                .setImageResource(R.mipmap.icn_default_avatar_female)
            itemView.findViewById<TextView>(R.id.nameText).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    R.mipmap.icn_female,
                    null
                ), null
            )
        }
        // Clearing the tag first means a recycled row whose new data has no usable logo cannot
        // match a URL from an earlier binding, so late callbacks for that URL are ignored.
        itemView.findViewById<CircleImageView>(R.id.avatarImage).tag = null
        // A JSON null or an empty string skips the network load and leaves the gender default
        // avatar in place.
        if (!itemData.get("userLogo").isJsonNull) {
            if (itemData.get("userLogo").asString.isNotEmpty()) {
                itemView.findViewById<CircleImageView>(R.id.avatarImage).tag =
                    itemData.get("userLogo").asString
                // The RESOURCE strategy caches the decoded, resized image on disk; the gender
                // default shows while loading and on error.
                Glide.with(context)
                    .load(itemData.get("userLogo").asString)
                    .error(gender).placeholder(gender)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object :
                        CustomViewTarget<ImageView, Drawable>(itemView.findViewById<CircleImageView>(R.id.avatarImage)) {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // Applies the image only if the tag still equals this row's URL; if
                            // the view was rebound to another user meanwhile, the result is
                            // discarded.
                            if (itemView.findViewById<CircleImageView>(R.id.avatarImage).tag ==
                                itemData.get("userLogo").asString
                            ) {
                                itemView.findViewById<CircleImageView>(R.id.avatarImage)
                                    .setImageDrawable(resource)
                            }
                        }

                        // Same tag check as on success, so an error image never overwrites the
                        // avatar of the row now using this view.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            if (itemView.findViewById<CircleImageView>(R.id.avatarImage).tag ==
                                itemData.get("userLogo").asString
                            ) {
                                itemView.findViewById<CircleImageView>(R.id.avatarImage)
                                    .setImageDrawable(errorDrawable)
                            }
                        }

                        // Glide calls this when the request is cleared; the placeholder is
                        // restored only while the tag still matches this URL.
                        override fun onResourceCleared(placeholder: Drawable?) {
                            if (itemView.findViewById<CircleImageView>(R.id.avatarImage).tag ==
                                itemData.get("userLogo").asString
                            ) {
                                itemView.findViewById<CircleImageView>(R.id.avatarImage)
                                    .setImageDrawable(placeholder)
                            }
                        }
                    })
            }
        }
        // A non-empty remark from UserManager takes precedence; a null or empty remark falls back
        // to the userName field.
        var userName =
            UserManager.getRemark(itemData.get("userId").asString)
                ?.takeIf { it.isNotEmpty() } ?: itemData.get("userName").asString
        itemView.findViewById<TextView>(R.id.nameText).text = userName
        // closeValue is read as a string and appended to the intimacy label.
        itemView.findViewById<TextView>(R.id.closeValueText).text =
            "亲密度：" + itemData.get("closeValue").asString
        // Rebinding replaces the listener, so a tap always reports the data of the row currently
        // bound.
        itemView.findViewById<CircleImageView>(R.id.avatarImage).setOnClickListener {
            onAvatarClick(itemData, it)
        }
    }
}
