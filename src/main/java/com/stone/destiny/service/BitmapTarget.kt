/*
 * Glide target that hands a loaded bitmap back to its caller through a shared reference holder
 * instead of a view.
 */
package com.stone.destiny.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref

class BitmapTarget(private val handler: Ref.ObjectRef<Bitmap>) :
    CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        handler.element = resource
    }

    /**
     * Clearing leaves the holder untouched.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
