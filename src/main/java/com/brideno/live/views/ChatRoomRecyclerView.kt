/*
 * Keeps vertical drags inside this list when it sits in scrolling ancestors. On down, it stops up
 * to five ancestor levels from intercepting. On move, it repeats that while the list can still
 * scroll in the drag direction. On up or cancel, it releases all five levels. downY is overwritten
 * on every event, so it holds the previous event's y, not the down position.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ChatRoomRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    var downX = 0
    /**
     * Despite its name, after the first event this holds the previous event's y.
     */
    var downY = 0
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val y = ev.y.toInt()
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each level is null-safe, so a chain shorter than five stops at the root.
                parent?.requestDisallowInterceptTouchEvent(true)
                parent?.parent?.requestDisallowInterceptTouchEvent(true)
                parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                parent?.parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // judge it can scroll or not.
                if (canScrollVertically(downY - y)) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    parent?.parent?.requestDisallowInterceptTouchEvent(true)
                    parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                    parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                    parent?.parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                // Clearing the flags after each gesture lets the ancestors intercept the next one.
                parent?.requestDisallowInterceptTouchEvent(false)
                parent?.parent?.requestDisallowInterceptTouchEvent(false)
                parent?.parent?.parent?.requestDisallowInterceptTouchEvent(false)
                parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(false)
                parent?.parent?.parent?.parent?.parent?.requestDisallowInterceptTouchEvent(false)
            }
            else -> {
            }
        }
        // Stored after the when, so the next move compares against this event's position.
        downY = y
        return super.dispatchTouchEvent(ev)
    }
}
