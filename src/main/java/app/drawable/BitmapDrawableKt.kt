/*
 * Wraps a Bitmap in a BitmapDrawable that uses the given resources.
 */
package app.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

fun Bitmap.toDrawable(resources: Resources): BitmapDrawable {
    return BitmapDrawable(resources, this)
}
