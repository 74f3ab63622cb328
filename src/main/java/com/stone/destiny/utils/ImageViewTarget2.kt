/*
 * Glide target that sets a loaded drawable on the image view and makes it visible. Load failures
 * and clears leave the view exactly as it was.
 */
package com.stone.destiny.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class ImageViewTarget2(
    private val imageView: ImageView,
) : CustomViewTarget<ImageView, Drawable>(imageView) {
    /**
     * Empty, so a failed load shows no error drawable and never makes the view visible.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        imageView.visibility = View.VISIBLE
    }

    /**
     * Empty, so the view is not reset when Glide clears the request.
     */
    override fun onResourceCleared(placeholder: Drawable?) {}
}
