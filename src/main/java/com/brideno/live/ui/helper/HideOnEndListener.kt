/*
 * Listens to an animation and sets the given view to GONE when it ends, ignoring start and repeat
 * events.
 */
package com.brideno.live.ui.helper

import android.view.View
import android.view.animation.Animation

class HideOnEndListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
