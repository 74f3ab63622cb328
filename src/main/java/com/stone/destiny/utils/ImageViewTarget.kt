/*
 * Glide target that puts a loaded drawable into the image view and makes the view visible. Failed
 * loads and clears do not touch the view.
 */
package com.stone.destiny.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class ImageViewTarget(
    private val imageView: ImageView,
) : CustomViewTarget<ImageView, Drawable>(imageView) {
    /**
     * Empty, so no error drawable is shown and the view's visibility is unchanged.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        // Visibility is set only here, so a failed load never makes the view visible.
        imageView.visibility = View.VISIBLE
    }

    override fun onResourceCleared(placeholder: Drawable?) {}
}
