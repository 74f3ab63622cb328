/*
 * Glide target that routes each image state (loaded, failed or cleared) into the activity's
 * ivAvatar view. Each callback looks the view up again by id and sets whichever drawable Glide
 * passes. For the error and placeholder cases that drawable may be null.
 */
package com.stone.destiny.activity.info

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class AvatarImageTarget(
    private val activity: UserInfoActivity,
    view: View
) : CustomViewTarget<ImageView, Drawable>(view as CircleImageView) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        activity.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(errorDrawable)
    }

    /**
     * When Glide clears the request, the placeholder replaces the released resource, so the view
     * stops showing it.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        activity.findViewById<CircleImageView>(R.id.ivAvatar).setImageDrawable(placeholder)
    }
}
