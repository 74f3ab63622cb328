package anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.OvershootInterpolator
import android.widget.TextView

/**
 * Pops the combo count of a gift item each time it goes up. A new pop cancels the one still
 * running, so the count never stays enlarged.
 */
class ComboTracker {
    private var running: Animator? = null

    fun animate(textView: TextView) {
        running?.cancel()
        running = ObjectAnimator.ofPropertyValuesHolder(
            textView,
            PropertyValuesHolder.ofFloat("scaleX", 1.8f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1.8f, 1f)
        ).apply {
            duration = 300
            interpolator = OvershootInterpolator()
            start()
        }
    }
}
