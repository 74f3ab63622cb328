/*
 * Adds extensions that turn a color int or a Color into a ColorDrawable.
 */
package app.drawable

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.annotation.RequiresApi
import androidx.annotation.ColorInt

fun @receiver:ColorInt Int.toDrawable(): ColorDrawable {
    return ColorDrawable(this)
}

/**
 * Color objects and toArgb need API 26, hence the annotation.
 */
@SuppressLint("ClassVerificationFailure")
@RequiresApi(26)
fun Color.toDrawable(): ColorDrawable {
    return ColorDrawable(this.toArgb())
}
