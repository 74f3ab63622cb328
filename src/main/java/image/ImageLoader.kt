package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads images (URLs, local paths, video frames) into ImageViews with Glide.
 */
object ImageLoader {

    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        load(context, url, imageView)
    }

    /**
     * placeholderRes is shown while loading and also when the load fails or url is null.
     */
    fun loadImage(context: Context, url: String?, imageView: ImageView, placeholderRes: Int) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }
}

fun load(context: Context, url: String?, imageView: ImageView) {
    ImageLoader.load(context, url, imageView)
}

@JvmName("loadFrom")
fun Context.load(url: String?, imageView: ImageView) {
    ImageLoader.load(this, url, imageView)
}

fun Context.loadImage(url: String?, imageView: ImageView) {
    ImageLoader.loadImage(this, url, imageView)
}

/**
 * Center-cropped, with corners rounded by radius pixels.
 */
fun loadImage(context: Context, url: String?, imageView: ImageView, radius: Int) {
    Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
}
