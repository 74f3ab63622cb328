/*
 * Makes an image view square by letting the normal measure pass choose the width, then copying
 * that width into the height.
 */
package com.stone.destiny.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a measured size of 300 wide by 120 high is stored as 300 by 300.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
