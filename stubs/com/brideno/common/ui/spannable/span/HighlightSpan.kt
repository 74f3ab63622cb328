// Stand-in for the Spannable library's HighlightSpan (com.drake.spannable.span, kept here under the app's package
// name; not served by any registry), written from the project's caller (TextHighlighter): a clickable span that
// draws its text in the given colour and typeface, without underline, and hands clicks to onClick.
package com.brideno.common.ui.spannable.span

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class HighlightSpan(
    color: String,
    private val typeface: Typeface?,
    private val onClick: ((View) -> Unit)?
) : ClickableSpan() {
    private val color: Int = Color.parseColor(color)

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        typeface?.let { ds.typeface = it }
    }

    override fun onClick(widget: View) {
        onClick?.invoke(widget)
    }
}
