/*
 * A ViewPager that ignores touch input, takes its height from its tallest child, and accepts an
 * offscreen page limit of zero. Since swipes are neither intercepted nor consumed, pages change
 * only from code, such as setCurrentItem.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Method

class WishGiftViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Each child is measured with the pager's width and an unspecified height to get its natural
     * height. With children 120 px and 200 px tall, the pager is measured at exactly 200 px; with
     * no children it gets 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        var index = 0
        val count = childCount
        while (index < count) {
            val child = getChildAt(index)
            val width = widthMeasureSpec
            val height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            child.measure(width, height)
            val measuredHeight = child.measuredHeight
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight
            }
            index++
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
    }

    override fun setOffscreenPageLimit(limit: Int) {
        if (limit > 0) {
            super.setOffscreenPageLimit(limit)
        } else {
            // ViewPager's own setter replaces values below one with its default, so zero is
            // written straight to the private field and populate() rebuilds the pages. A
            // reflection failure is only printed, and the old limit stays.
            try {
                // 通过反射将 mOffscreenPageLimit 设为 0
                val field = ViewPager::class.java.getDeclaredField("mOffscreenPageLimit")
                field.isAccessible = true
                field.setInt(this, 0)
                // 通过反射调用 populate()
                val method: Method = ViewPager::class.java.getDeclaredMethod("populate")
                method.isAccessible = true
                method.invoke(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
