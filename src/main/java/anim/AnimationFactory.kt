package anim

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import tang.hlcc.chuchu.R

/**
 * The animations of the gift items on the reward tracks.
 */
object AnimationFactory {

    /**
     * An item slides in from the left.
     */
    fun createAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.slide_left_in)
    }

    /**
     * An item fades out while sliding back to the left.
     */
    fun createAnimationSet(context: Context): AnimationSet {
        return AnimationSet(true).apply {
            addAnimation(AnimationUtils.loadAnimation(context, R.anim.view_hide))
            addAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_out))
        }
    }
}
