// Stand-in for the span classes of the Drake Spannable library, repackaged here as
// com.brideno.common.ui.spannable.span (not served by any registry under this name): written from the
// project's callers. HighlightSpan colours the text it covers (an empty colour, as the callers pass, keeps the
// text's own), draws it with the given typeface, and
// calls onClick with the widget when that text is tapped (the TextView needs a LinkMovementMethod).
package com.brideno.common.ui.spannable.span

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class HighlightSpan(
    color: String,
    private val typeface: Typeface? = null,
    private val onClick: ((View) -> Unit)? = null
) : ClickableSpan() {

    private val color = if (color.isEmpty()) null else Color.parseColor(color)

    override fun updateDrawState(ds: TextPaint) {
        color?.let { ds.color = it }
        typeface?.let { ds.typeface = it }
    }

    override fun onClick(widget: View) {
        onClick?.invoke(widget)
    }
}
