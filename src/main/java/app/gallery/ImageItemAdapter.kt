/*
 * Shows one row per Triple of name, image Uri and count, with a single selected row marked. Glide
 * loads each Uri into a custom target. That target writes the image only if the view's tag still
 * holds that Uri. A row click moves the selection, redraws the old and new rows and passes the
 * name to the listener.
 */
package app.gallery

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tang.hlcc.chuchu.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import stone.custom.view.SquareImageView

/**
 * محول عناصر تعرض صورة واسمًا وعددًا مع تحديد عنصر واحد
 */
class ImageItemAdapter(mContext: Context) :
    BaseItemAdapter<Triple<String, Uri, Int>>(mContext) {

    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /**
     * Compared with the adapter position, not the data index; row 0 counts as selected until a
     * click.
     */
    private var selectedPosition = 0

    override fun getLayoutId(position: Int) = R.layout.item_image_group

    override fun onBindItem(
        itemView: View,
        itemData: Triple<String, Uri, Int>,
        dataPosition: Int, position: Int
    ) {
        itemView.findViewById<TextView>(R.id.tv_selected).visibility = if (selectedPosition == position)
            View.VISIBLE else View.GONE

        // Tagging the image view with its Uri lets ImageTarget tell whether a recycled view has
        // since been bound to another Uri, so a late load can't land on the wrong row.
        itemView.findViewById<SquareImageView>(R.id.iv_image).tag = itemData.second

        Glide.with(context).load(itemData.second)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ImageTarget(itemView, itemData,
                itemView.findViewById(R.id.iv_image)))
        // Title is the name followed by the count in parentheses, e.g. "Camera(12)".
        itemView.findViewById<TextView>(R.id.tv_title).text = "${itemData.first}(${itemData.third})"
        itemView.setOnClickListener {
            val oldPosition = selectedPosition
            selectedPosition = position
            // Both rows are notified so the old one hides its marker and the new one shows it.
            notifyItemChanged(oldPosition)
            notifyItemChanged(position)
            listener?.invoke(itemData.first)
        }
    }

    /**
     * Each callback checks the tag first and drops results meant for a view that now shows a
     * different Uri.
     */
    private class ImageTarget(
        val itemView: View, val itemData: Triple<String, Uri, Int>,
        view: View
    ) :
        CustomViewTarget<ImageView, Drawable>(view as SquareImageView) {

        override fun onResourceCleared(placeholder: Drawable?) {
            if (itemView.findViewById<SquareImageView>(R.id.iv_image).tag == itemData.second)
                itemView.findViewById<SquareImageView>(R.id.iv_image).setImageDrawable(placeholder)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (itemView.findViewById<SquareImageView>(R.id.iv_image).tag == itemData.second)
                itemView.findViewById<SquareImageView>(R.id.iv_image).setImageDrawable(errorDrawable)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (itemView.findViewById<SquareImageView>(R.id.iv_image).tag == itemData.second)
                itemView.findViewById<SquareImageView>(R.id.iv_image).setImageDrawable(resource)
        }
    }
}
