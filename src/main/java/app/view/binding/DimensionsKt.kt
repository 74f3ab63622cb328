package app.view.binding

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes

/**
 * These match Android's densityDpi buckets, where 160 (mdpi) is the one-to-one dp baseline.
 */
const val DPI_LDPI = 120
const val DPI_MDPI = 160
const val DPI_HDPI = 240
const val DPI_TVDPI = 213
const val DPI_XHDPI = 320
const val DPI_XXHDPI = 480
const val DPI_XXXHDPI = 640
const val DPI_MAX_VALUE = 65534

fun Context.dimenPixelSize(@DimenRes id: Int) = resources.getDimensionPixelSize(id)

fun View.viewDimenPixelSize(@DimenRes id: Int) = context.dimenPixelSize(id)

/**
 * dp 转 px
 */
fun Context.dpToPx(dp: Float): Int {
    // toInt truncates toward zero: 1.5dp at density 2.75 gives 4.125, so 4px.
    return (dp * (resources.displayMetrics.density)).toInt()
}

/**
 * dp 转 px
 */
fun Context.dpIntToPx(dp: Int): Int {
    return (dp * (resources.displayMetrics.density)).toInt()
}

/**
 * dp 转 px
 */
fun View.viewDpToPx(dp: Float): Int {
    return context.dpToPx(dp)
}

/**
 * dp 转 px
 */
fun View.viewDpIntToPx(dp: Int): Int {
    return context.dpIntToPx(dp)
}

/**
 * px 转 dp
 */
fun Context.pxToDp(px: Int): Float {
    // Float result with no rounding: 90px at density 3.0 gives 30.0dp.
    return px / resources.displayMetrics.density
}

/**
 * px 转 dp
 */
fun View.viewPxToDp(px: Int): Float {
    return context.pxToDp(px)
}

/**
 * px 转 sp
 */
fun Context.pxToSp(px: Int): Float {
    // scaledDensity also includes the user's font scale, so sp and dp results differ when that
    // scale is not 1.0.
    return px / resources.displayMetrics.scaledDensity
}

/**
 * px 转 sp
 */
fun View.viewPxToSp(px: Int): Float {
    return context.pxToSp(px)
}

/**
 * sp 转 px
 */
fun Context.spToPx(sp: Float): Int {
    return (sp * resources.displayMetrics.scaledDensity).toInt()
}

/**
 * sp 转 px
 */
fun Context.spIntToPx(sp: Int): Int {
    return (sp * resources.displayMetrics.scaledDensity).toInt()
}

/**
 * sp 转 px
 */
fun View.viewSpToPx(sp: Float): Int {
    return context.spToPx(sp)
}

/**
 * sp 转 px
 */
fun View.viewSpIntToPx(sp: Int): Int {
    return context.spIntToPx(sp)
}
