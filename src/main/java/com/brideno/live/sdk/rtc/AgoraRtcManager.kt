/*
 * Wraps one process-wide Agora RtcEngine in a singleton that is also the engine's event handler,
 * and keeps one RtcConnection per channel joined through joinChannel. Nearly every public call
 * first runs ensureEngine, which rebuilds a missing engine from the last appId, so initialize must
 * have run once before rebuilds can succeed. Per-channel calls use the RtcEngineEx variant when
 * the channel id is in connections, and otherwise fall back to the engine's main-channel call.
 * joinChannel registers the capture frame observer on the first tracked join, leaveChannel removes
 * it after the last one, and destroy only tears down when no channel is tracked. Engine errors and
 * every connection state change are posted to Bugly as caught exceptions.
 */
package com.brideno.live.sdk.rtc

import android.content.Context
import android.text.TextUtils
import app.toast.AppContext
import com.brideno.common.logcat.Logger
import com.brideno.live.services.DiamondServiceFacade
import com.tencent.bugly.crashreport.CrashReport
import gift.GiftPanel
import io.agora.base.VideoFrame
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants.AUDIENCE_LATENCY_LEVEL_ULTRA_LOW_LATENCY
import io.agora.rtc2.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
import io.agora.rtc2.Constants.CLIENT_ROLE_AUDIENCE
import io.agora.rtc2.Constants.CLIENT_ROLE_BROADCASTER
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.LeaveChannelOptions
import io.agora.rtc2.RtcConnection
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.RtcEngineEx
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration
import java.util.concurrent.ConcurrentHashMap
import observer.VideoFrameObserver

object AgoraRtcManager : IRtcEngineEventHandler() {
    private var rtcEngine: RtcEngine? = null

    /**
     * Frame processor obtained in initialize; CaptureFrameObserver hands each captured frame to
     * it, and destroy releases and clears it.
     */
    private var videoProcessor: GiftPanel? = null ;

    /**
     * Kept after initialize and not cleared by destroy, so ensureEngine can later rebuild the
     * engine with the same app id.
     */
    private var appId: String = ""

    /**
     * True only while joinChannel runs its single retry, so the nested call does not retry again.
     */
    private var rejoining: Boolean = false

    /**
     * 引擎为空时尝试重新初始化，返回true表示引擎仍不可用
     */
    @Synchronized
    private fun ensureEngine(): Boolean {
        // Engine present, so report it as usable by returning false.
        if (rtcEngine != null) {
            return rtcEngine == null
        }
        // Rebuilds with the application context; if no application is available or creation fails,
        // rtcEngine stays null and callers return early.
        AppContext.getApplication()?.let { initialize(context = it, appId = appId) }
        Logger.info("Error: RTCEngine is null,and reInitialize")
        return rtcEngine == null
    }

    private fun reportError(str: String, e: Throwable? = null) {
        // Wraps the message and cause in RtcRuntimeException and posts it to Bugly as a caught
        // exception instead of throwing it.
        RtcRuntimeException(str, e)
            .apply {
                CrashReport.postCatchedException(this)
            }
    }


    fun stopPreview() {
        if (ensureEngine()) return
        rtcEngine!!.stopPreview()
    }

    fun switchCamera(): Boolean {
        if (ensureEngine()) return false
        val engineEx = getEngineEx()!!
        // The flag flips only when the engine returns 0, so a failed switch returns the unchanged
        // side.
        if (engineEx.switchCamera() == 0) {
            isFrontCamera = !isFrontCamera()
        }
        return isFrontCamera()
    }

    fun updateChannelOptions(channelId: String, inChat: Boolean) {
        if (ensureEngine()) return
        val options = ChannelMediaOptions()
        options.channelProfile = CHANNEL_PROFILE_LIVE_BROADCASTING
        // Entering chat makes the user a broadcaster publishing camera and microphone; leaving
        // chat returns to audience with both tracks unpublished.
        options.clientRoleType = if (inChat) CLIENT_ROLE_BROADCASTER else CLIENT_ROLE_AUDIENCE

        options.publishCameraTrack = inChat  //分享 摄像头到频道
        options.publishMicrophoneTrack = inChat  //分享麦克风到频道

        // A channel joined through joinChannel gets the Ex update; any other id updates the
        // engine's main channel.
        val connection = connections[channelId]
        if (connection != null) {
            val engineEx = getEngineEx()!!
            engineEx.updateChannelMediaOptionsEx(options, connection)
        } else rtcEngine!!.updateChannelMediaOptions(options)
    }

    fun enableAudio() {
        if (ensureEngine()) return
        rtcEngine!!.enableAudio()
    }

    fun enableVideo() {
        if (ensureEngine()) return
        rtcEngine!!.enableVideo()
    }

    /**
     * Returns null rather than throwing when the engine cannot be rebuilt.
     */
    fun getEngineIfReady(): RtcEngine? {
        if (ensureEngine()) return null
        return rtcEngine
    }

    /***
     * 获取RtcEngineEx
     * 在原声的RtcEngine基础上增加多频道相关接口
     */
    fun getEngineEx(): RtcEngineEx? {
        if (ensureEngine()) return null
        // The safe cast yields null if the engine is not an RtcEngineEx; callers that use !! on
        // this result assume it is.
        return rtcEngine as? RtcEngineEx
    }

    /**
     * Starts as front camera; switchCamera flips it and destroy resets it to true.
     */
    private var isFrontCamera: Boolean = true

    @Synchronized
    fun initialize(context: Context, appId: String) {
        if (this.rtcEngine != null) {
            Logger.info("mRtcEngine>>" + this.rtcEngine + " 无需重复初始化");
            return
        }
        try {

            // Stored before create so a later ensureEngine rebuild uses this id even if creation
            // below throws.
            this.appId = appId
            val config = RtcEngineConfig()
            config.mContext = context
            config.mAppId = appId
            config.mChannelProfile = CHANNEL_PROFILE_LIVE_BROADCASTING
            config.mEventHandler = this
            this.rtcEngine = RtcEngine.create(config);
            // A null channel id makes setVideoProfile configure the engine globally; its own
            // ensureEngine check sees the engine just created.
            setVideoProfile(null, VideoQuality.HIGH_1280x720)

            videoProcessor = DiamondServiceFacade.getGiftPanel(context)
            enableVideo()
            enableAudio()
        } catch (e: Exception) {
            // Leaves the engine null so the next ensureEngine call tries to create it again.
            this.rtcEngine = null;

            reportError("agora>>>RtcEngine 直播模块初始化失败", e)
            e.printStackTrace()
        }
    }

    /***
     * 加入频道，失败时上报；引擎未就绪时重建引擎后重试
     */
    @Synchronized
    fun joinChannel(channelToken: String, channelId: String, uid: Int, inChat: Boolean, handler: IRtcEngineEventHandler? = null) {
        if (ensureEngine()) return

        // Only the first tracked channel registers the frame observer; leaveChannel unregisters it
        // when the last tracked channel leaves.
        if (connections.isEmpty()) {
            Logger.info("joinChannel >>>>registerVideoFrameObserver")

            //注册逐帧渲染监听器
            rtcEngine!!.registerVideoFrameObserver(CaptureFrameObserver())
        }
        val options = ChannelMediaOptions()
        options.channelProfile = CHANNEL_PROFILE_LIVE_BROADCASTING
        // Only audience members get ultra-low latency; broadcasters keep the default level.
        if (inChat) options.clientRoleType = CLIENT_ROLE_BROADCASTER
        else {
            options.audienceLatencyLevel = AUDIENCE_LATENCY_LEVEL_ULTRA_LOW_LATENCY
            options.clientRoleType = CLIENT_ROLE_AUDIENCE
        }

        options.autoSubscribeAudio = true //自动订阅所有音频
        options.autoSubscribeVideo = true //自动订阅所有视频

        options.publishCameraTrack = inChat  //分享 摄像头到频道
        options.publishMicrophoneTrack = inChat  //分享麦克风到频道

        val connection = RtcConnection(channelId, uid)
        val engineEx = getEngineEx()!!
        val result = engineEx.joinChannelEx(channelToken, connection, options, handler)
        // Only a successful join is tracked, so per-channel calls for a failed join fall back to
        // the main channel.
        if (result == 0) {
            connections[channelId] = connection
        }
        Logger.info("join result code >>>>$result")
        val errMsg = when {
            // These three codes make the engine be destroyed and recreated; the nested when yields
            // an empty message because the retry below handles them.
            result == -8 ||
                    result == -7 ||
                    result == -3 -> {
                RtcEngine.destroy()
                rtcEngine = null
                reportError("对象尚未初始化,joinChannel result code=$result,channelId=$channelId", null)
                // If the engine still cannot be created, the method returns here without retrying.
                if (ensureEngine()) return else ""
            }
            result == -102 -> {
                "频道名无效。你需要在 channelId 中填入有效的频道名，重新加入频道,joinChannel result code=$result"
            }
            result == -121 -> "用户 ID 无效。你需要在 uid 中填入有效的用户 ID，重新加入频道,joinChannel result code=$result"
            result == -17 -> "用户在频道内,joinChannel result code=$result"
            else -> {
                ""
            }
        }
        if (result == -8 ||
            result == -7 ||
            result == -3
        ) {
            // Retries the whole join once on the rebuilt engine. A retry that gets one of these
            // codes again rebuilds but does not retry further.
            if (!rejoining) {
                // Example: a first join returning -7 sets the flag and joins again; if that call
                // also returns -7 it rebuilds, sees rejoining true and stops, and the finally
                // block clears the flag for later joins.
                rejoining = true
                try {
                    joinChannel(channelToken, channelId, uid, inChat, handler) //重试
                } finally {
                    rejoining = false
                }
            }
        } else if (errMsg.isEmpty()) {
            // Any negative code without its own message is reported with the bare result code;
            // zero or positive results are only logged.
            val v2 = "join result code >>>>$result"
            if (result < 0) {
                reportError(v2, null)
            }
        } else if (result < 0) {
            // Codes -102, -121 and -17 are reported with their own messages when negative, which
            // all three are.
            reportError(errMsg, null)
        }
    }

    @Synchronized
    fun leaveChannel(channelId: String) {
        if (ensureEngine()) return
        // Nothing was joined through joinChannel, so the engine's main channel is left instead.
        if (connections.isEmpty()) {
            rtcEngine!!.leaveChannel()
            return
        }
        if (!connections.containsKey(channelId)) {
            Logger.info("leaveChannel>>>>connections.containsKey(channelId)==false")
            return
        }
        val connection = connections.remove(channelId)
        if (connection == null) {
            Logger.info("leaveChannel>>>>connections.remove(channelId) == null")
            return
        }
        // This was the last tracked channel, so per-frame processing stops before leaving.
        if (connections.isEmpty()) {
            Logger.info("leaveChannel>>>> mRtcEngine.registerVideoFrameObserver(null)")
            rtcEngine!!.registerVideoFrameObserver(null);
        }
        val option = LeaveChannelOptions().apply {
            // Microphone recording, audio mixing and effects stop only when no tracked channel
            // remains, so other joined channels keep their audio.
            stopMicrophoneRecording = connections.isEmpty()
            stopAudioMixing = connections.isEmpty()
            stopAllEffect = connections.isEmpty()
        }
        getEngineEx()?.leaveChannelEx(connection, option)
        Logger.info("leaveChannel>>>>$channelId")
    }

    fun muteLocalAudio(channelId: String, mute: Boolean) {
        if (ensureEngine()) return
        val connection = connections[channelId]
        if (connection != null) {
            val engineEx = getEngineEx()!!
            engineEx.muteLocalAudioStreamEx(mute, connection)
        } else rtcEngine!!.muteLocalAudioStream(mute)
    }

    /**
     * 设备的连接状态发生改变时回调，上报状态和原因
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        "onConnectionStateChanged>>>state=$state,reason=$reason".let {
            // Every state change, including normal ones, is posted with its own exception type
            // carrying the state and reason codes, bypassing reportError.
            RtcConnectionStateChangedReportException(it, null).apply {
                CrashReport.postCatchedException(this)
            }
        }
    }

    override fun onError(err: Int) {
        "Rtc ErrCode=$err".let {
            // Engine-level errors go to Bugly with the numeric code in the message.
            reportError(it, null)
        }
    }


    /***
     * 停止或恢复发布本地视频流
     */
    fun muteLocalVideo(channelId: String, mute: Boolean) {
        if (ensureEngine()) return
        val connection = connections[channelId]
        if (connection != null) {
            val engineEx = getEngineEx()!!
            engineEx.muteLocalVideoStreamEx(mute, connection)
        } else this.rtcEngine!!.muteLocalVideoStream(mute)
    }

    fun preloadChannel(token: String, channelName: String, uid: Int): Int {
        // -1 means no engine is available; otherwise the engine's return code is passed through
        // unchanged.
        if (ensureEngine()) return -1
        val engineEx = getEngineEx()!!
        return engineEx.preloadChannel(token, channelName, uid)
    }



    /**
     * Channel id to the connection from a successful joinChannel; leaveChannel removes entries,
     * and an empty map means only the main channel is in use.
     */
    private val connections = ConcurrentHashMap<String, RtcConnection>()

    fun getConnection(channelId: String): RtcConnection? = connections[channelId]

    fun destroy(runnable: Runnable) {
        // Refuses to tear down while any channel is still tracked, and in that case runnable is
        // not run.
        if (connections.isNotEmpty()) return
        videoProcessor?.release()
        connections.clear()
        RtcEngine.destroy();
        isFrontCamera = true
        // appId is kept, so the next call through ensureEngine recreates the engine.
        rtcEngine = null
        videoProcessor = null

        runnable.run()
    }

    /***
     * 启用扬声器播放
     * @param speakerOn true 播放音频数据的语音路由为扬声器
     *      false 不使用扬声器播放音频数据
     */
    fun setSpeakerphone(speakerOn: Boolean) {
        if (ensureEngine()) return
        val engineEx = getEngineEx()!!
        engineEx.setEnableSpeakerphone(speakerOn)
    }

    fun setVideoProfile(channelId: String?, mode: VideoQuality) {
        if (ensureEngine()) return
        val config = VideoEncoderConfiguration()
        config.dimensions = mode.dimensions
        config.bitrate = mode.bitrate
        config.frameRate = mode.frameRate
        config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        // A null or empty channel id, or one not in connections, configures the engine globally;
        // only a tracked channel gets the per-connection configuration.
        if (TextUtils.isEmpty(channelId)) {
            rtcEngine!!.setVideoEncoderConfiguration(config)
        } else {
            val engineEx = getEngineEx()!!
            val connection = connections[channelId]
            if (connection != null) {
                engineEx.setVideoEncoderConfigurationEx(config, connection)
            } else rtcEngine!!.setVideoEncoderConfiguration(config)
        }
    }

    fun isFrontCamera(): Boolean {
        return isFrontCamera
    }

    fun setEncoderConfig(channelId: String, mode: VideoEncoderConfiguration) {
        if (ensureEngine()) return

        // An empty channel id applies mode engine-wide; any other id passes whatever connections
        // holds for it straight to the Ex call.
        if (TextUtils.isEmpty(channelId)) {
            getEngineEx()?.setVideoEncoderConfiguration(mode)
        } else {
            getEngineEx()?.setVideoEncoderConfigurationEx(mode, connections[channelId])
        }
    }

    fun setupLocalVideo(videoCanvas: VideoCanvas) {
        if (ensureEngine()) return

        rtcEngine!!.setupLocalVideo(videoCanvas)
    }

    fun setupRemoteVideo(channelId: String, videoCanvas: VideoCanvas) {
        if (ensureEngine()) return
        val connection = connections[channelId]
        if (connection != null) {
            val engineEx = getEngineEx()!!
            engineEx.setupRemoteVideoEx(videoCanvas, connection)
        } else this.rtcEngine!!.setupRemoteVideo(videoCanvas)
    }

    fun startPreview() {
        if (ensureEngine()) return
        rtcEngine!!.startPreview()
    }

    /**
     * Reads the singleton's rtcEngine and videoProcessor on every captured frame, so it follows
     * their current values after destroy or a rebuild.
     */
    class CaptureFrameObserver : VideoFrameObserver() {

        override fun onCaptureVideoFrame(sourceType: Int, frame: VideoFrame?): Boolean {
            // Returns false without processing when the engine, the frame or the processor is
            // missing; otherwise returns the processor's result.
            return if (rtcEngine == null || frame == null || videoProcessor == null) {
                false
            } else {
                videoProcessor!!.processFrame(frame!!)
            }
        }
    }

}
