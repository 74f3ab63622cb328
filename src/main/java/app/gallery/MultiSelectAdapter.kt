/*
 * Shows a grid of image Uris and keeps a selection capped at maxCount. With maxCount above 1 each
 * row shows a check icon whose click adds or removes that Uri; toggleSelection does the same from
 * outside. Each change reports the new count to countListener. Glide loads 300x300 images, and a
 * request listener drops results for views rebound to another Uri.
 */
package app.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import tang.hlcc.chuchu.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import stone.custom.view.SquareImageView

/**
 * محول الصورة
 */
class MultiSelectAdapter(mContext: Context, private val maxCount: Int = 1) :
    BaseItemAdapter<Uri>(mContext) {

    private var countListener: ((Int) -> Unit)? = null
    private var itemListener: ((Uri) -> Unit)? = null
    /**
     * Keeps selection order; a Uri is added only when contains is false, so it holds no
     * duplicates.
     */
    val selected = ArrayList<Uri>()

    @SuppressLint("NotifyDataSetChanged")
    fun toggleSelection(image: Uri) {
        if (selected.contains(image))
            selected.remove(image)
        else
            if (selected.size < maxCount)
                selected.add(image)
            else
                return
        countListener?.invoke(selected.size)
        notifyDataSetChanged()
    }

    fun setCountListener(listener: (Int) -> Unit) {
        countListener = listener
    }

    fun setItemListener(listener: (Uri) -> Unit) {
        itemListener = listener
    }

    override fun getLayoutId(position: Int) = R.layout.item_image

    override fun onBindItem(itemView: View, itemData: Uri, dataPosition: Int, position: Int) {
        // With maxCount 1 the check icon is hidden, so only toggleSelection changes the selection.
        if (maxCount > 1) {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_check).setImageResource(if (selected.contains(itemData)) R.drawable.ic_checked else R.drawable.ic_unchecked)
        } else {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
        }
        itemView.findViewById<SquareImageView>(R.id.iv_image).tag = itemData

        Glide.with(context).load(itemData).override(300, 300)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(ImageLoadListener(itemView, itemData))
            .into(itemView.findViewById<SquareImageView>(R.id.iv_image))

        itemView.findViewById<SquareImageView>(R.id.iv_image).setOnClickListener {
            itemListener?.invoke(itemData)
        }
        itemView.findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            if (selected.contains(itemData))
                selected.remove(itemData)
            else
                if (selected.size < maxCount)
                    selected.add(itemData)
                else
                    return@setOnClickListener
            countListener?.invoke(selected.size)
            // Only this row is redrawn, since other rows' icons depend only on their own Uri.
            notifyItemChanged(position)
        }
    }

    private class ImageLoadListener(val itemView: View, val itemData: Uri) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
        ) = false

        /**
         * Returning true tells Glide the result is handled, so it isn't set on the target. This
         * happens when the tag no longer matches, meaning the view was rebound.
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ) = itemView.findViewById<SquareImageView>(R.id.iv_image).tag != itemData
    }
}
