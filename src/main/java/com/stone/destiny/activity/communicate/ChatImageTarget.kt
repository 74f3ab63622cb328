/*
 * A Glide view target for chat images that shows a loaded drawable in the activity's chatImage
 * view. Load failures and cleared resources are ignored, so the view keeps whatever it showed
 * before.
 */
package com.stone.destiny.activity.communicate

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import tang.hlcc.chuchu.R

internal class ChatImageTarget(
    private val activity: TextChatActivity,
    view: View,
) : CustomViewTarget<ImageView, Drawable>(view as ImageView) {
    public override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    public override fun onResourceCleared(placeholder: Drawable?) {
    }

    public override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        (activity.findCachedView(R.id.chatImage) as ImageView).setImageDrawable(resource)
        (activity.findCachedView(R.id.chatImage) as ImageView).visibility = 0
    }
}
