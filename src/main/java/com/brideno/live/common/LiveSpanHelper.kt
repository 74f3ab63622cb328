/*
 * Builds styled text for the live screens. A large, bold, coloured span marks numbers and a small
 * coloured span marks unit text. formatCoinAmount truncates a numeric string to one decimal and
 * appends the coin label. formatDuration splits seconds into hours, minutes and seconds and gives
 * the digits the large style.
 */
package com.brideno.live.common

import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.brideno.common.ui.spannable.span.ColorSpan
import spannable.appendWithSpans
import spannable.replaceWithSpans
import spannable.withSpans
import app.toast.TimeFormat
import java.math.BigDecimal
import java.math.RoundingMode

object LiveSpanHelper {

    /**
     * 显示金币数量的样式
     */
    fun formatCoinAmount(s: String?): CharSequence {
        // Null or empty input becomes "0.0"; a non-numeric string makes BigDecimal throw
        // NumberFormatException.
        val amount = if (TextUtils.isEmpty(s)) "0.0" else s!!
        // DOWN truncates toward zero: "12.39" gives 12.3, "-1.25" gives -1.2, "5" gives 5.0.
        val decimalAmount = BigDecimal(amount).setScale(1, RoundingMode.DOWN).toString()

        return decimalAmount.withSpans(
            largeTextSpans("#ff282828")
        ).appendWithSpans("金币", smallTextSpans("#ff282828"))
    }

    /**
     * 小字体样式
     */
    fun smallTextSpans(colorHex: String = "#ff282828"): Array<Any> {
        // The true argument makes the size 11 dp rather than pixels.
        return arrayOf<Any>(
            AbsoluteSizeSpan(11, true), ColorSpan(colorHex)
        )
    }

    /**
     * 大字体样式
     */
    fun largeTextSpans(colorHex: String = "#ff282828"): Array<Any> {
        return arrayOf(
            AbsoluteSizeSpan(21, true), StyleSpan(
                Typeface.BOLD
            ), ColorSpan(colorHex)
        )
    }

    fun formatDuration(seconds: Long, colorHex: String = "#ff282828"): CharSequence {
        // Example: 3725 seconds gives 1小时2分5秒; hours are not capped at 24.
        val s = "${seconds / 3600}小时${seconds % 3600 / 60}分${seconds % 60}秒"
        // The whole string starts small, and each run of digits matched by the regex gets the
        // large spans.
        return s.withSpans(smallTextSpans(colorHex)).replaceWithSpans(
            Regex("\\d+"), replaceSpan = { largeTextSpans(colorHex) }
        )
    }

}
