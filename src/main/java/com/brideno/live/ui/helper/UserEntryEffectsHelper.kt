/*
 * Plays user-entry banners one at a time from a FIFO queue. enqueue starts the enter animation
 * only when nothing is playing. When the enter animation starts, it takes the next user from the
 * queue into the view. When it ends, it waits 2 seconds and starts the exit animation. When the
 * exit ends, it hides the view and either starts the next entry or marks the helper idle. The
 * listeners are attached in bindView, and every view access goes through the nullable binding.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import app.binding.LiveRoomBinding2
import tang.hlcc.chuchu.R
import model.UserInfo2 as UserInfo
import java.util.LinkedList

class UserEntryEffectsHelper(
    context: Context
) : LiveViewHelper<LiveRoomBinding2>(context) {

    private var enterAnimation = AnimationUtils.loadAnimation(context, R.anim.user_entry_enter) // 入场效果

    private var exitAnimation = AnimationUtils.loadAnimation(context, R.anim.user_entry_exit) // 出场效果

    /**
     * Users are taken out only when their enter animation starts, so the queue holds only the
     * users still waiting.
     */
    private val pendingQueue = LinkedList<UserInfo>()

    /**
     * Stays true from the first enqueue until an exit animation ends with an empty queue, so
     * enqueue never restarts an animation in the middle of a cycle.
     */
    private var entryPlaying = false // 控制当前是否正在做播放入场动画

    override fun onDestroy(owner: LifecycleOwner) {
        // Clears the queue before cancelling, so the exit animation's end listener finds the queue
        // empty and does not start another entry.
        pendingQueue.clear()
        enterAnimation.cancel()
        exitAnimation.cancel()
        super.onDestroy(owner)
    }

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)

        // fillAfter keeps each animation's final frame, so the banner holds its entered position
        // during the 2-second pause.
        enterAnimation.fillAfter = true
        exitAnimation.fillAfter = true

        enterAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                // If the queue is empty, the view keeps its previous data.
                pendingQueue.poll()?.let {
                    binding?.entryEffectsView?.isVisible = true
                    binding?.entryEffectsView?.setEntryData(it)
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
                // 入场动画结束后停留2秒再播放出场动画
                binding?.entryEffectsView?.postDelayed({
                    startExitAnimation()
                }, 2000)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                binding?.entryEffectsView?.isVisible = false
                // Example: A plays while B is enqueued. When A's exit ends, the queue still holds
                // B, so the enter animation runs again and its start shows B.
                if (!pendingQueue.isEmpty()) {
                    entryPlaying = true
                    binding?.entryEffectsView?.startAnimation(enterAnimation)
                } else {
                    entryPlaying = false
                }
            }

            override fun onAnimationRepeat(animation: Animation?) { }
        })

    }



    private fun startExitAnimation(){
        binding?.entryEffectsView?.startAnimation(exitAnimation)
    }


    fun enqueue(userInfo: UserInfo) {
        pendingQueue.add(userInfo)
        // When an animation is already playing, the user only waits in the queue, and the exit
        // listener picks them up later.
        if (!entryPlaying) {
            entryPlaying = true
            binding?.entryEffectsView?.startAnimation(enterAnimation)
        }
    }

}
