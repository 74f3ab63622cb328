/*
 * Glide listener for gift icons. A failed load returns false, which leaves Glide's usual failure
 * handling. A finished load returns true, so Glide doesn't set it, when the cell's iv_gift tag no
 * longer equals this request's URL.
 */
package com.stone.destiny.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tang.hlcc.chuchu.R

class GiftImageListener(private val view: View, private val url: String) : RequestListener<Drawable?> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSrc: DataSource, isFirstResource: Boolean): Boolean {
        return view.findViewById<ImageView>(R.id.iv_gift).tag != url
    }

}
