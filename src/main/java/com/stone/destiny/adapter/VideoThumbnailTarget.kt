/*
 * Glide target for the header's video thumbnail: each callback writes into pictureImage only when
 * the view's tag equals the videoThumbnailUrl of the adapter's currentPicture, read at callback
 * time. bindHeaderView sets that tag before loading, so a result is ignored if the row was rebound
 * or the current picture was replaced.
 */
package com.stone.destiny.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class VideoThumbnailTarget constructor(
    val itemView:View,
    val adapter:PictureListAdapter,
    view: View
): CustomViewTarget<ImageView, Drawable>(view as CircleImageView) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (itemView.findViewById<CircleImageView>(R.id.pictureImage).tag == adapter.currentPicture?.videoThumbnailUrl) {
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(errorDrawable)
        }
    }
    /**
     * Unlike PictureImageTarget, clearing is guarded by the same tag check.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        if (itemView.findViewById<CircleImageView>(R.id.pictureImage).tag == adapter.currentPicture?.videoThumbnailUrl) {
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(placeholder)
        }
    }
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        if (itemView.findViewById<CircleImageView>(R.id.pictureImage).tag == adapter.currentPicture?.videoThumbnailUrl) {
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(resource)
        }
    }
}
