/*
 * Keeps single-line text scrolling as a marquee without needing real focus, by always reporting
 * itself focused and passing only focus gains to the superclass.
 */
package com.stone.destiny.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView : AppCompatTextView{
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, i: Int) : super(context, attributeSet, i) {
        setupMarquee()
    }

    private fun setupMarquee() {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        setSingleLine(true)
        // A limit of -1 repeats the marquee without end.
        marqueeRepeatLimit = -1
    }

    override fun isFocused(): Boolean = true

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // A loss of focus is dropped here, so focus moving elsewhere never stops the marquee.
        if (gainFocus)
            super.onFocusChanged(true, direction, previouslyFocusedRect)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (hasWindowFocus)
            super.onWindowFocusChanged(true)
    }
}
