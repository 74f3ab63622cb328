/*
 * Sets a TextView's text to a copy of a string in which each #-prefixed fragment becomes a
 * clickable HighlightSpan, in the given color and typeface style.
 */
package com.stone.destiny.utils

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.brideno.common.ui.spannable.span.HighlightSpan
import spannable.replaceSpan

/**
 * 高亮文本中以#开头的片段
 */
fun TextView.highlightText(
    labelText: String,
    highlightColor: String,
    style: Int,
    callback: ((view:View, result: MatchResult)->Unit)? = null
) {
    // Each match runs from # up to whitespace or the end of text, excluding "@"; "hi #cat now"
    // highlights "#cat". A tap reports the view and match.
    val content = replaceSpan(labelText, "#[^@]+?(?=\\s|$)".toRegex()) { matchResult ->
        HighlightSpan(highlightColor, Typeface.defaultFromStyle(style)) {
            callback?.invoke(it, matchResult)
        }
    }
    text = content
}
