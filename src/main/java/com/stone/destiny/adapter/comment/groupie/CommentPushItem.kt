/*
 * Renders a SquarePushBean as a comment card in a Groupie list. bind shows or hides the text,
 * label, media frame and play icon depending on which bean fields are empty, then loads a cover
 * image with Glide. A video wins over pictures: its thumbnail becomes the cover, and only without
 * a video is the first picture used. Taps on the whole card pass through the companion's
 * dispatchClick to the optional listener given in the constructor.
 */
package com.stone.destiny.adapter.comment.groupie

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brideno.common.logcat.Logger
import com.stone.destiny.moments.mvp.api.model.SquarePushBean
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.stone.destiny.utils.highlightText
import movement.ClickableMovementMethod
import tang.hlcc.chuchu.R

class CommentPushItem(private val pushBean: SquarePushBean, private val clickListener: View.OnClickListener? = null) : Item() {

    override fun getLayout() = R.layout.item_comment_card

    override fun bind(holder: GroupieViewHolder, position: Int) {
        // Goes through dispatchClick, so with no listener supplied a tap on the card does nothing.
        holder.itemView.setOnClickListener { dispatchClick(this@CommentPushItem,it) }
        holder.itemView.findViewById<TextView>(R.id.text).visibility = if (TextUtils.isEmpty(pushBean.pushText)) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.text).text = pushBean.pushText
        // The media frame is shown when there is a video or at least one picture
        val hasMedia = !(TextUtils.isEmpty(pushBean.videoFileUrl)
                && pushBean.pictureFileUrlList.isEmpty())
        holder.itemView.findViewById<FrameLayout>(R.id.flMediaRoot).visibility = if (hasMedia) View.VISIBLE else View.GONE
        val labelText = holder.itemView.findViewById<TextView>(R.id.tvLabel)
        // INVISIBLE rather than GONE keeps the label's space in the layout when there is no label
        // text.
        labelText.visibility = if (TextUtils.isEmpty(pushBean.pushLabelText)) View.INVISIBLE else View.VISIBLE
        if (!TextUtils.isEmpty(pushBean.pushLabelText)) {
            holder.itemView.findViewById<TextView>(R.id.tvLabel).movementMethod = ClickableMovementMethod.getInstance()
            // The callback for a tapped highlight only logs the line's value, and there is no
            // other action.
            holder.itemView.findViewById<TextView>(R.id.tvLabel).highlightText(
                    pushBean.pushLabelText,
                    "",
                    1) { view, line ->
                Logger.debug(line.value)
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.ivPlay).visibility = if (TextUtils.isEmpty(pushBean.videoFileUrl)) View.GONE else View.VISIBLE
        // With neither a video nor pictures no image is loaded, but the media frame is already
        // hidden above, so the stale cover is not visible.
        if (!TextUtils.isEmpty(pushBean.videoFileUrl)) {
            Glide.with(holder.itemView)
                .load(pushBean.videoThumbnailUrl)
                .centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.ivCover))
        } else if (!pushBean.pictureFileUrlList.isEmpty()) {
            Glide.with(holder.itemView)
                .load(pushBean.pictureFileUrlList.first())
                .centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.ivCover))
        }
    }

    companion object {
        private fun dispatchClick(self: CommentPushItem, view:View){
            self.clickListener?.onClick(view)
        }

    }
}
