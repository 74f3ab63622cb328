/*
 * Glide view target that puts a loaded drawable into a list row's pictureImage only while that
 * view's tag still equals the item's addressUrl. PictureListAdapter.bindItemView sets the tag
 * before starting the load, so a late result for a row since rebound to another URL is dropped.
 */
package com.stone.destiny.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

/**
 * The view argument must be a CircleImageView, because the superclass call casts it.
 */
class PictureImageTarget constructor(
    val itemView:View,
    val itemData:UserPictureInfo,
    view: View
): CustomViewTarget<ImageView, Drawable>(view as CircleImageView) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (itemView.findViewById<CircleImageView>(R.id.pictureImage).tag == itemData.addressUrl){
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(errorDrawable)
        }
    }
    /**
     * Clearing applies the placeholder without the tag check used by the other two callbacks.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(placeholder)
    }
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

        if (itemView.findViewById<CircleImageView>(R.id.pictureImage).tag == itemData.addressUrl){
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageDrawable(resource)
        }
    }
}
