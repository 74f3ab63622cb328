/*
 * Open FrameLayout that is always square: onMeasure passes the width spec as the height spec, so
 * the parent's height spec is ignored.
 */
package com.stone.destiny.moments.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 强制宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
