/*
 * Deferred action that colours a given SpannableStringBuilder with the text_btn colour from the
 * activity's resources.
 */
package com.stone.destiny.activity.communicate

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import tang.hlcc.chuchu.R

internal class ColorSpanAction(private val builder: SpannableStringBuilder,
                               private val activity: TextChatActivity) : () -> Unit {
    fun applySpan() {
        // The span covers the builder's current length; text appended later stays uncoloured
        // because the span is exclusive at both ends.
        builder.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null)), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun invoke() = applySpan()
}
