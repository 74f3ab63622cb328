/*
 * Plays gift animations in giftAnimView one at a time. playGiftAnimation starts decoding a URL
 * when nothing is loading or animating; otherwise it queues the URL in pendingUrls. A successful
 * decode shows the animation. A failed decode is retried after a delay that grows by one second
 * per attempt, and after too many failures the queue moves on. When an animation finishes, the
 * callback set in bindView dequeues the next URL. playing covers the decode phase and isAnimating
 * covers playback. onDestroy empties the queue and resets the retry state.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.binding.LiveRoomBinding2
import com.brideno.common.logcat.Logger
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.toast.AppUtils
import java.net.URL
import java.util.concurrent.ConcurrentLinkedDeque

class SVGAHelper(context: Context) : LiveViewHelper<LiveRoomBinding2>(context) {
    private var retryDelay: Long = 0
    private var retryCount: Int = 0
    private val maxRetryCount: Int = 2
    /**
     * URLs are added at the tail and removed from the head, so gifts play in arrival order.
     */
    private val pendingUrls = ConcurrentLinkedDeque<String>();

    @Volatile
    private var playing: Boolean = false

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)
        // The shared parser is initialised with the context before any decode runs.
        SVGAParser.shareParser().init(getContext())
        getBinding()?.giftAnimView?.callback = object : SVGACallback {
            override fun onPause() {

            }

            // 当前动画结束，继续播放队列中的下一个
            override fun onFinished() {
                if (pendingUrls.isNotEmpty()) {
                    stopAndHide()
                    // The finished animation is hidden first, then the oldest queued URL is
                    // loaded. new URL throws if the string is malformed.
                    loadAnimation(0, URL(pendingUrls.remove()))
                } else {
                    stopAndHide()
                }
            }

            override fun onRepeat() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }

        }
    }

    @Synchronized
    fun playGiftAnimation(index: Int, giftAnimationUrl: String) {
        // The comparison with false also treats a missing binding or view as busy, so the URL is
        // queued instead of loaded.
        if (playing || (getBinding()?.giftAnimView?.isAnimating != false)) {
            pendingUrls.add(giftAnimationUrl)
            return
        } else {
            val url = URL(giftAnimationUrl)
            loadAnimation(index, url)
        }
    }


    private fun showVideoItem(videoItem: SVGAVideoEntity) {
        // Any previous animation is stopped before the new drawable is shown.
        stopAndHide()
        getBinding()?.giftAnimView?.visibility = View.VISIBLE
        val drawable = SVGADrawable(videoItem)
        getBinding()?.giftAnimView?.setImageDrawable(drawable)
        getBinding()?.giftAnimView?.startAnimation()
    }

    private fun loadAnimation(index: Int, url: URL) {
        // Set before decoding starts, so calls made during the decode are queued.
        playing = true
        val parser = SVGAParser.shareParser()
        parser.setFrameSize(
            AppUtils.getScreenWidth(getContext()),
            AppUtils.getScreenHeight(getContext())
        )
        parser.decodeFromURL(url, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                retryCount = 0
                retryDelay = 0
                playing = false
                showVideoItem(videoItem)
            }

            override fun onError() {
                Logger.error("svg解析完成出错url>>>" + url.toString() + " ,retryPreloadCount>> " + retryCount + " ，MAX_COUNT>> " + maxRetryCount)
                // First failure: count 1, wait 1000 ms. Second failure: count 2, wait 2000 ms.
                // Third failure: count 3, which exceeds 2, so the URL is dropped. That makes three
                // attempts in total.
                retryCount = retryCount + 1
                //未超过最大重试次数则延迟重试
                if (retryCount <= maxRetryCount) {
                    retryDelay += 1000
                    Logger.info("将在" + retryDelay / 1000 + "秒后重试")
                    //在原来基础加上1秒之后重试
                    getBinding()?.giftAnimView?.postDelayed({
                        loadAnimation(index, url)
                    }, retryDelay)
                } else {
                    //超过最大重试次数，放弃当前动画，继续播放队列中的下一个
                    playing = false
                    retryCount = 0
                    retryDelay = 0
                    if (pendingUrls.isNotEmpty()) {
                        // The next queued URL starts with index 0. In this code the index is only
                        // passed on to retries.
                        loadAnimation(0, URL(pendingUrls.remove()))
                    }
                }
            }

        })
    }

    private fun stopAndHide() {
        getBinding()?.giftAnimView?.stopAnimation()
        getBinding()?.giftAnimView?.visibility = View.GONE
    }

    override fun onPause(owner: LifecycleOwner) {
        getBinding()?.giftAnimView?.pauseAnimation()
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        getBinding()?.giftAnimView?.resumeAnimation()
        super.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The view is stopped and hidden while the binding still exists, before super clears it.
        stopAndHide()
        pendingUrls.clear()
        playing = false;
        retryCount = 0
        retryDelay = 0
        super.onDestroy(owner)
    }
}
