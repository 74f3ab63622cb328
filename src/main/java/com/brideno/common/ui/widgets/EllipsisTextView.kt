/*
 * Truncates the text to a line limit at draw time and appends a colored "...全文" suffix. On each
 * draw where the laid-out text runs past ellipsisMaxLines, it cuts the text at the visible end of
 * the last allowed line and rebuilds it in a reused SpannableStringBuilder. It then raises the
 * ellipsis flag and calls setText, which lays the view out and draws it again, so passes repeat
 * until the text fits.
 */
package com.brideno.common.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class EllipsisTextView : AppCompatTextView {

    /**
     * Line limit compared with lineCount on every draw; it defaults to 6 and is changed through
     * setEllipsisMaxLines.
     */
    private var ellipsisMaxLines = 6

    private var ellipsis = false

    private val spannableBuilder :SpannableStringBuilder by lazy {
        SpannableStringBuilder()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun isEllipsis(): Boolean = ellipsis

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val text = text
        if (ellipsisMaxLines < lineCount) {
            // Index just past the last visible character of the final allowed line; a limit of 6
            // reads line index 5.
            val lineEnd = layout.getLineVisibleEnd(ellipsisMaxLines - 1)
            // If the suffix of an earlier pass wrapped onto an extra line, drop one more character.
            val endIndex = if (text.endsWith("...全文")) minOf(lineEnd, text.length - 6) else lineEnd
            if (text.length > endIndex) {
                val sb = spannableBuilder
                sb.clear()
                sb.append(text.subSequence(0, endIndex).trim())
                    .append("...全文").setSpan(
                        ForegroundColorSpan(Color.parseColor("#ffb1b2b7")),
                        sb.length - 5,
                        sb.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                setEllipsis(true)
                setText(sb)
            }
        }
        super.onDraw(canvas)
    }

    fun setEllipsis(ellipsis: Boolean) {
        this.ellipsis = ellipsis
    }

    fun setEllipsisMaxLines(maxLines: Int) {
        ellipsisMaxLines = maxLines
    }
}
