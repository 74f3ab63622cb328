package com.brideno.live.views.gift

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.model.GiftBean
import binder.ItemBinder
import tang.hlcc.chuchu.R
import kotlin.concurrent.thread

/**
 * Shows the gifts sent in a live room on a few tracks, one gift per track. A gift sent again by
 * the same sender is merged into its track; a gift leaves its track once its stay time has passed
 * since the last merge, or earlier when every track is taken and a new gift needs one (the track
 * merged into longest ago is given up). Gifts may be added from any thread: they are queued and
 * shown in order on the main thread.
 */
class RewardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private class Track(val view: View, val bean: GiftBean)

    private val queue = BeanQueue()
    private val rows = Array(TRACK_COUNT) { FrameLayout(context) }
    private val tracks = arrayOfNulls<Track>(TRACK_COUNT)
    private var binder: ItemBinder<GiftBean>? = null
    private var worker: Thread? = null
    private var paused = false

    private val expireTask = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            for (index in tracks.indices) {
                val track = tracks[index] ?: continue
                if (now - track.bean.timestamp >= track.bean.stayTime) {
                    leave(index)
                }
            }
            scheduleExpiry()
        }
    }

    init {
        orientation = VERTICAL
        rows.forEach { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }

    @Suppress("UNCHECKED_CAST")
    fun setGiftAdapter(binder: ItemBinder<*>) {
        this.binder = binder as ItemBinder<GiftBean>
    }

    fun addGift(bean: GiftBean) {
        startWorker()
        queue.enqueue(bean)
    }

    /**
     * Gifts stay where they are until resume; new ones are still shown.
     */
    fun pause() {
        paused = true
        removeCallbacks(expireTask)
    }

    fun resume() {
        paused = false
        scheduleExpiry()
    }

    /**
     * Stops taking gifts and empties every track. Gifts added later start the layout again.
     */
    fun release() {
        worker?.interrupt()
        worker = null
        removeCallbacks(expireTask)
        for (index in tracks.indices) {
            tracks[index] = null
            rows[index].removeAllViews()
        }
    }

    @Synchronized
    private fun startWorker() {
        if (worker != null) return
        worker = thread(isDaemon = true, name = "reward-layout") {
            while (true) {
                val bean = try {
                    queue.dequeue()
                } catch (e: InterruptedException) {
                    return@thread
                }
                post { show(bean) }
            }
        }
    }

    private fun show(bean: GiftBean) {
        val binder = binder ?: return
        val now = System.currentTimeMillis()
        for (track in tracks) {
            if (track != null && binder.isSameItem(track.bean, bean)) {
                binder.updateComboCount(track.view, track.bean, bean)
                track.bean.timestamp = now
                return
            }
        }
        var index = tracks.indexOfFirst { it == null }
        if (index < 0) {
            index = tracks.indices.minByOrNull { tracks[it]!!.bean }!!
            val replaced = tracks[index]!!
            tracks[index] = null
            rows[index].removeView(replaced.view)
            binder.onGiftShowEnd(replaced.bean)
        }
        val copy = binder.copy(bean)
        copy.index = index
        copy.timestamp = now
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_reward_gift, rows[index], false)
        val view = binder.bindGiftView(itemView, copy)
        rows[index].addView(view)
        tracks[index] = Track(view, copy)
        binder.animateEntry(view)
        scheduleExpiry()
    }

    /**
     * The track is free at once; its view is removed when the leaving animation ends.
     */
    private fun leave(index: Int) {
        val track = tracks[index] ?: return
        val binder = binder ?: return
        tracks[index] = null
        val animation = binder.createAnimationSet()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                rows[index].removeView(track.view)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        track.view.startAnimation(animation)
        binder.onComboEnd(track.bean)
    }

    private fun scheduleExpiry() {
        removeCallbacks(expireTask)
        if (!paused && tracks.any { it != null }) {
            postDelayed(expireTask, EXPIRY_CHECK_MS)
        }
    }

    private companion object {
        const val TRACK_COUNT = 2
        const val EXPIRY_CHECK_MS = 300L
    }
}
