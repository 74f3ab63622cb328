package com.brideno.live.views.clearscreen

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Clears the live room screen: a swipe to the right slides the bound views out to the right, a
 * swipe to the left brings them back.
 */
class ClearScreenLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val boundViews = mutableListOf<View>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var cleared = false

    /**
     * The views that a swipe moves; replaces those bound before.
     */
    fun bindViews(vararg views: View) {
        boundViews.clear()
        boundViews.addAll(views)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                // Only a mostly horizontal drag is taken from the children.
                return abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                return true
            }

            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                if (abs(dx) > width / 4f) {
                    setCleared(dx > 0)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun setCleared(clear: Boolean) {
        if (cleared == clear) return
        cleared = clear
        val offset = if (clear) width.toFloat() else 0f
        boundViews.forEach { it.animate().translationX(offset).setDuration(300).start() }
    }
}
