package binder

import android.view.View
import android.view.animation.AnimationSet

/**
 * Fills and animates the item views of a RewardLayout for one kind of gift bean.
 */
interface ItemBinder<T> {

    /**
     * The animation that takes an item off its track.
     */
    fun createAnimationSet(): AnimationSet

    /**
     * Plays the animation of an item coming onto its track.
     */
    fun animateEntry(view: View)

    /**
     * Whether newItem is to be merged into oldItem, already on a track.
     */
    fun isSameItem(oldItem: T, newItem: T): Boolean

    /**
     * The copy that a track keeps of a bean.
     */
    fun copy(bean: T): T

    /**
     * The item left its track because no more was merged into it.
     */
    fun onComboEnd(bean: T)

    /**
     * Fills a new item view; returns the view to show.
     */
    fun bindGiftView(view: View, bean: T): View

    /**
     * The item left its track early, to make room for another.
     */
    fun onGiftShowEnd(bean: T)

    /**
     * newItem was merged into oldItem; returns the view to show.
     */
    fun updateComboCount(view: View, oldItem: T, newItem: T): View
}
