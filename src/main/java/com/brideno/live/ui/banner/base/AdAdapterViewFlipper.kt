/*
 * Wraps AdapterViewFlipper so it consumes all touch events and lets through at most one item click
 * per second. The canClick field acts as the gate, and a delayed post reopens it.
 */
package com.brideno.live.ui.banner.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterViewFlipper

/**
 *
 * 广告条.
 *
 */
class AdAdapterViewFlipper : AdapterViewFlipper {

    private var canClick = true

    constructor(context:Context, attrs:AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    private fun enableClick(flipper: AdAdapterViewFlipper) {
        flipper.canClick = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        // Returns true whatever the superclass returned, so every touch event is reported as
        // handled by this view.
        return true
    }

    // 1 秒内只响应一次点击
    override fun performItemClick(view: View?, position: Int, id: Long): Boolean {
        if (!canClick) {
            return true
        } else {
            canClick = false
            // Reopens the gate 1000 ms after the accepted click, so a second tap at 400 ms returns
            // true above and is dropped.
            postDelayed({
                enableClick(this)
            }, 1000)
        }
        return super.performItemClick(view, position, id)
    }
}
