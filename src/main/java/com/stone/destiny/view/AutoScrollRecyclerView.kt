/*
 * Scrolls the list downward on its own, tick by tick from an RxTimers interval, and jumps back to
 * position 0 once the first visible item reaches getHeaderCount2(). Start and stop share the
 * timer's Disposable in scrollSubscription, and touches are swallowed.
 */
package com.stone.destiny.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.RxTimers
import com.stone.destiny.adapter.AutoScrollRvAdapter
import io.reactivex.disposables.Disposable

class AutoScrollRecyclerView(mContext: Context, set: AttributeSet?) : RecyclerView(mContext, set) {
    private var scrollSubscription: Disposable? = null

    private var scrollingSpeed = 10

    fun startAutoScroll() {
        // Cancels any running timer first, so repeated calls never stack tickers.
        stopAutoScroll()
        scrollSubscription = RxTimers.startInterval(1000L, 100L) {
            // Needs a LinearLayoutManager, because any other manager throws ClassCastException on
            // the first tick.
            val layoutManager = layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            // Jump back to the top once the wrap-around position is reached
            if (firstVisiblePosition == (adapter as AutoScrollRvAdapter<*>).getHeaderCount2()) {
                scrollToPosition(0)
            }
            // Each tick nudges the list by scrollingSpeed pixels, which is 10 unless
            // setScrollingSpeed changed it.
            smoothScrollBy(0, scrollingSpeed)
        }
    }

    fun stopAutoScroll() {
        scrollSubscription?.apply {
            if (!isDisposed) {
                dispose()
                scrollSubscription = null
            }
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // A null adapter also fails this check and throws.
        if (adapter !is AutoScrollRvAdapter<*>) {
            throw Exception("not AutoScrollRvAdapter<*> class")
        }
        super.setAdapter(adapter)
    }

    fun setScrollingSpeed(speed: Int) {
        scrollingSpeed = speed
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Swallows every touch, so users can't drag the list or tap its items.
        return true
    }
}
