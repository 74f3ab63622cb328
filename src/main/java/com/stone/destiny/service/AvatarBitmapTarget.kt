/*
 * Glide target that stores each delivered bitmap in a shared reference, so the caller can read the
 * avatar once loading finishes.
 */
package com.stone.destiny.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlin.jvm.internal.Ref

/**
 * Minimal [CustomTarget] that captures the loaded [Bitmap] into [holder].
 */
class AvatarBitmapTarget(
    private val holder: Ref.ObjectRef<Bitmap>
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Overwrites any earlier bitmap; the holder keeps its previous value if no resource is
        // ever delivered.
        holder.element = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
