/*
 * ConstraintLayout made square by measuring with the width spec for both sides; children are
 * constrained within that square area.
 */
package com.stone.destiny.moments.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class SquareLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 强制宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
