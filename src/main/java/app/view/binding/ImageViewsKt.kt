/*
 * Gets a drawable by resource id, defaulting to the platform white color.
 */
package app.view.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * 通过资源id获取drawableFor
 */
fun ImageView.getDrawableFor(
    @DrawableRes resId: Int = android.R.color.white
): Drawable {
    return resources.getDrawable(resId)
}
