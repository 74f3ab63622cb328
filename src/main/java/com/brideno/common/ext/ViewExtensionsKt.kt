/*
 * Extension helpers for views: fade-out and fade-in animations, a click handler that blocks repeat
 * clicks, a double-tap listener, and boolean visibility setters. The fades drive alpha with a
 * ValueAnimator and set visibility. Each fade returns early when the view already has its target
 * visibility. Otherwise it starts inside post, so it runs from the view's message queue after the
 * current work.
 */
package com.brideno.common.ext

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

fun View.animateGone(
    duration: Long = 400,
    listener: Animator.AnimatorListener? = null,
    onUpdate: ((Float) -> Unit)? = null // 进度回调
) {
    // A view that is INVISIBLE still fades out and ends GONE.
    if (visibility == View.GONE) return
    this.post {
        val alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { animator ->
                this@animateGone.alpha = animator.animatedValue as Float
                // 动画进度变化时回调
                onUpdate?.invoke(animator.animatedFraction)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    // GONE is set only when the animation ends, so the view keeps its layout space
                    // while it fades.
                    this@animateGone.visibility = View.GONE
                }
                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
            })
            listener?.let { addListener(it) }
            setDuration(duration) // 使用传入的 duration
        }
        alphaAnimator.start()
    }
}

fun View.animateVisibilityChange(
    visible: Boolean,
    duration: Long = 400,
    listener: Animator.AnimatorListener? = null,
    onUpdate: ((Float) -> Unit)? = null
) {
    if (!visible) animateGone(duration, listener, onUpdate)
    else animateVisible(duration, listener, onUpdate)
}

//渐现动画
fun View.animateVisible(
    duration: Long = 400, // 默认动画持续时间
    listener: Animator.AnimatorListener? = null,
    onUpdate: ((Float) -> Unit)? = null // 进度回调
) {
    if (visibility == View.VISIBLE) return
    this.post {
        // Visibility is set before the first frame so the fade up from alpha 0 is seen; setting
        // VISIBLE again at the end only repeats it.
        visibility = View.VISIBLE
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animator ->
                this@animateVisible.alpha = animator.animatedValue as Float
                // 动画进度更新时触发回调
                onUpdate?.invoke(animator.animatedFraction)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    this@animateVisible.visibility = View.VISIBLE
                }
                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
            })
            listener?.let { addListener(it) } // 添加自定义监听器
            setDuration(duration) // 使用传入的 duration
        }
        alphaAnimator.start()
    }
}
//防止重复点击
fun View.debounce(
    duration: Long = 1500L, // 默认防抖时长
    onClick: (View) -> Unit
) {
    // Clicks arrive here only while the view is clickable. Disabling it after onClick means a
    // second tap within duration ms, such as 1500, is ignored until the delayed post restores it.
    // If onClick throws, clicks stay enabled because the flag is set after the call.
    setOnClickListener { _ ->
        // 立即处理点击事件
        onClick(this)  // 将原始View传递给回调
        // 立即设置不可点击
        isClickable = false
        // 在指定时间后重新启用点击事件
        postDelayed({
            isClickable = true
        }, duration)
    }
}

@SuppressLint("ClickableViewAccessibility")
fun <T : View> T.addDoubleTapListener(block: T.() -> Unit) {
    val gestureDetector = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                block()
                return true
            }

            // Fires only once the tap is known not to start a double tap.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // performClick passes the confirmed single tap on to the view's click handling,
                // which the touch listener below otherwise bypasses.
                performClick()
                return true
            }
        }
    )
    setOnTouchListener { _, event ->
        gestureDetector.onTouchEvent(event)
        // Returning true consumes every event, so the view's own touch handling, including click
        // and long-press detection, never runs.
        return@setOnTouchListener true
    }
}

fun View.setGoneOrVisible( gone: Boolean ) {
    this.visibility = if ( gone ) View.GONE else View.VISIBLE
}

fun View.setInvisibleOrVisible( invisible: Boolean ) {
    this.visibility = if ( invisible ) View.INVISIBLE else View.VISIBLE
}
