/*
 * Shows a live camera preview passed through a beauty filter, with the beauty-settings dialog
 * opened over it. initListener opens the dialog, builds a BeautyVideoProcessor and an Agora
 * RtcEngine, and registers a frame observer that hands each captured frame to the processor. It
 * then attaches a TextureView as the local canvas and starts the preview. The dialog's dismiss and
 * more callbacks click the back and more buttons, so closing the dialog finishes the activity.
 * onDestroy undoes this setup: it raises the destroyed flag, stops the preview, unregisters the
 * observer and releases the processor.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.BeautyVideoProcessor
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import io.agora.base.VideoFrame
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.IVideoFrameObserver
import io.agora.rtc2.video.VideoCanvas

class BeautyActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Calls overridePendingTransition right after startActivity so the slide animation applies
         * to this launch.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, BeautyActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private lateinit var mRtcEngine: RtcEngine
    private lateinit var mAgoraTextureUtil: BeautyVideoProcessor

    /**
     * Overrides no callbacks; it exists only to fill config.mEventHandler.
     */
    internal class BeautyEngineHandler : IRtcEngineEventHandler()

    private fun finishOnBack(activity: BeautyActivity, view: View) {
        activity.finish()
    }

    /**
     * Offers a one-item list. Choosing the cache-clearing item calls
     * UserManager.prepareBeautyResources with true, then shows a confirmation dialog whose action
     * destroys AgoraRtcManager and finishes only inside that callback, after the teardown reports
     * back.
     */
    private fun onClearCacheClicked(activity: BeautyActivity, view: View) {
        LogUtils.error("点击了按钮")
        DialogHelper.showCardListDialogWithDefaults(activity, arrayListOf("清理缓存")) { op ->
            when (op) {
                "清理缓存" -> {
                    UserManager.prepareBeautyResources(activity, true) {
                        DialogHelper.showCancelAccountDialog(activity, "清理完成，请重新进入设置") {
                            AgoraRtcManager.destroy {
                                activity.finish()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getContentLayoutId() = R.layout.activity_beauty

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finishOnBack(this@BeautyActivity, it)
        }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            onClearCacheClicked(this@BeautyActivity, it)
        }
    }

    override fun onBackPressed() {
        // Sends the system back key through the iv_back listener, so both paths end the screen the
        // same way.
        findViewById<ImageView>(R.id.iv_back).callOnClick()
    }

    // Set in onDestroy so that frames still arriving from the camera are no longer processed
    private var destroyed = false

    override fun onDestroy() {
        super.onDestroy()
        // The flag is raised before the engine is stopped, so a capture callback arriving during
        // teardown skips processFrame; the observer is unregistered before release so the freed
        // processor gets no further frames.
        destroyed = true
        DialogHelper.dismissDialog()
        mRtcEngine.stopPreview()
        mRtcEngine.registerVideoFrameObserver(null)
        mAgoraTextureUtil.release()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter beauty")
    }

    override fun initListener() {
        // The dialog's more and dismiss actions click iv_more and iv_back, reusing the
        // cache-clearing and finish handlers.
        DialogHelper.showBeautySettingDialog(this, true, showBackIcon = false, onMore = {
            findViewById<ImageView>(R.id.iv_more).callOnClick()
        }, onDismissListener = {
            findViewById<ImageView>(R.id.iv_back).callOnClick()
        })

        mAgoraTextureUtil = BeautyVideoProcessor(baseContext)
        val config = RtcEngineConfig()
        config.mContext = baseContext.applicationContext
        config.mAppId = "YOUR_AGORA_APP_ID"
        config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        config.mEventHandler = BeautyEngineHandler()
        mRtcEngine = RtcEngine.create(config)
        mRtcEngine.registerVideoFrameObserver(object : IVideoFrameObserver {
            override fun getVideoFormatPreference(): Int {
                return IVideoFrameObserver.VIDEO_PIXEL_DEFAULT
            }

            override fun getVideoFrameProcessMode(): Int {
                // Read-write mode lets processFrame change the captured frame in place; rotation
                // and mirroring stay with the engine, since both getters return false.
                return IVideoFrameObserver.PROCESS_MODE_READ_WRITE
            }

            override fun getRotationApplied(): Boolean {
                return false
            }

            override fun getMirrorApplied(): Boolean {
                return false
            }

            override fun getObservedFramePosition(): Int {
                // 对摄像头采集的视频帧进行美颜处理，所以这里才有效
                return IVideoFrameObserver.POSITION_POST_CAPTURER
            }

            override fun onCaptureVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
                videoFrame?.apply {
                    // A live frame gets the processor's return value; a null frame, or one
                    // arriving after onDestroy, returns true and passes through unchanged.
                    if (!destroyed) {
                        return mAgoraTextureUtil.processFrame(this)
                    }
                }
                return true
            }

            override fun onPreEncodeVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean {
                // Only post-capture frames are observed per getObservedFramePosition, so these
                // positions are never processed here.
                return false
            }

            override fun onMediaPlayerVideoFrame(
                videoFrame: VideoFrame?,
                mediaPlayerId: Int
            ): Boolean {
                return false
            }

            override fun onRenderVideoFrame(
                channelId: String?, uid: Int, videoFrame: VideoFrame?
            ): Boolean {
                return false
            }
        })
        val textureView: TextureView = TextureView(baseContext)
        mRtcEngine.setupLocalVideo(
            VideoCanvas(
                textureView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                Constants.VIDEO_MIRROR_MODE_AUTO
            )
        )
        // Index 0 places the preview ahead of ll_preview's other children; setupLocalVideo runs
        // before startPreview so the canvas is bound when frames begin.
        findViewById<LinearLayout>(R.id.ll_preview).addView(textureView, 0)
        mRtcEngine.startPreview()
    }

    override fun initView() {
        // Uses light bars with dark status text and navigation icons, matching the background
        // colours.
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }
}
