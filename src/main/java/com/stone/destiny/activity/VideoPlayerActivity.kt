/*
 * Plays one video full-screen in a NiceVideoPlayer from a URL passed through start2, sliding up
 * from the bottom on open and down on close. Network URLs are rewritten through VideoProxyHolder,
 * and other strings are played as given. afterCreate sets up and starts playback, and
 * onRestoreState wires the controller and the back button. onPause pauses the player and marks it
 * to resume from its last position, and cleanupMemory releases both this player and the manager's
 * player.
 */
package com.stone.destiny.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import com.brideno.common.ui.activity.CommonActivity
import com.brideno.common.video.cache.VideoProxyHolder
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import com.xiao.nicevideoplayer.NiceVideoPlayerManager
import tang.hlcc.chuchu.R

class VideoPlayerActivity : CommonActivity() {
    var viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.activity_player

    private var url = ""

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.apply {
            fitsSystemWindows(false)
            titleBar(findCachedView(R.id.back_button) as ImageView?)
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // A missing extra gives an empty url. Only strings that URLUtil.isNetworkUrl accepts,
        // meaning http or https, are replaced by the proxy url.
        url = intent?.getStringExtra(EXTRA_URL) ?: ""
        url = if (URLUtil.isNetworkUrl(url)) {
            VideoProxyHolder.getProxyUrl(url)
        } else {
            url
        }
        (findCachedView(R.id.video_player) as NiceVideoPlayer).setUp(url, null)
        (findCachedView(R.id.video_player) as NiceVideoPlayer).continueFromLastPosition(false)
        (findCachedView(R.id.video_player) as NiceVideoPlayer).start()
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        // The completion listener forwards to onCompletion, which does nothing.
        val mController = TxVideoPlayerController(this)
        mController.setOnCompletionListener { onCompletion() }
        (findCachedView(R.id.video_player) as NiceVideoPlayer).setController(mController)
        (findCachedView(R.id.back_button) as ImageView).setOnClickListener { onBackClicked(this, it) }
    }

    override fun onPause() {
        super.onPause()
        (findCachedView(R.id.video_player) as NiceVideoPlayer).pause()
        (findCachedView(R.id.video_player) as NiceVideoPlayer).continueFromLastPosition(true)
    }

    /**
     * Releases this player and the manager's current player before the base cleanup runs.
     */
    override fun cleanupMemory() {
        (findCachedView(R.id.video_player) as NiceVideoPlayer).release()
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
        super.cleanupMemory()
    }

    override fun finish() {
        super.finish()
        // Pairs with onCreate: this screen exits with bottom_exit while no_anim_xxx is applied to
        // the screen that returns.
        overridePendingTransition(R.anim.no_anim_xxx, R.anim.bottom_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The entry mirrors finish: this screen slides in with bottom_enter while no_anim_xxx is
        // applied to the screen being left.
        overridePendingTransition(R.anim.bottom_enter, R.anim.no_anim_xxx)
        super.onCreate(savedInstanceState)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Works like BaseActivity's lookup cache, copied here because this class extends
     * CommonActivity directly. The first start ignores any saved position, and onPause later
     * switches continueFromLastPosition to true.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {
        fun start2(context: Context, url: String) {
            context.startActivity(
                Intent(context, VideoPlayerActivity::class.java)
                    .putExtra(EXTRA_URL, url)
            )
        }

        private fun onCompletion() {
        }

        private fun onBackClicked(activity: VideoPlayerActivity, view: View?) {
            activity.finish()
        }

        const val EXTRA_URL = "url"
    }
}
