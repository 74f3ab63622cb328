package com.stone.destiny.moments.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The strip of labels picked on the publish screen. Each label is one TextView tagged with its
 * text, so removeTag finds it by the same text addTag was given.
 */
class SelectedLabelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun addTag(text: String) {
        addView(TextView(context).apply {
            this.text = text
            tag = text
        })
    }

    fun removeTag(text: String) {
        findViewWithTag<View>(text)?.let { removeView(it) }
    }
}
