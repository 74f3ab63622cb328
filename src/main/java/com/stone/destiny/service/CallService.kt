/*
 * Runs one voice or video call as a foreground service. startCall resets the shared companion
 * state, starts the service with the call details as extras, and publishes a LEAVE presence event.
 * onStartCommand reads those extras, arms the ring timeout, subscribes to the event hub, rings on
 * the caller side, joins the RTC channel and posts the foreground notification. When the remote
 * user joins, rtcEventHandler starts a one-second ticker that formats the duration, shows or hides
 * a draggable overlay, and lets the paying side track the minutes left. Hub events toggle audio,
 * switch to video or end the call, and onDestroy undoes everything.
 */
package com.stone.destiny.service

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.telephony.TelephonyManager
import android.graphics.Outline
import android.graphics.PixelFormat
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.TextView

import app.api.NetworkObserver
import app.api.subscribeObserver
import app.support.AnalyticsUtil
import app.support.RxTimers
import app.support.ViewUtils.isTopActivity
import app.toast.ToastUtils
import app.view.binding.dpIntToPx

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.brideno.live.sdk.rtc.VideoQuality
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.CallActivity.CallSource
import com.stone.destiny.activity.communicate.CallActivity.CallType
import com.stone.destiny.activity.communicate.CallActivity.ConnectState
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager

import io.reactivex.disposables.Disposable

import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.video.VideoCanvas

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import tang.hlcc.chuchu.R

import call.CallManager

/**
 * The companion fields are process-wide and are read by the call screen. The instance fields hold
 * one call from onStartCommand until onDestroy.
 */
class CallService : Service() {

    companion object {

        private const val INITIATOR_EXTRA = "initiator"

        /**
         * Set to true by startCall and to false by onDestroy, both through applyAudioState. It
         * gates isMicrophoneOn, isSpeakerphoneOn and the overlay's click handler.
         */
        var activityVisible = false
            private set
        /**
         * Comes from the intent extra in onStartCommand, and a SWITCH_VIDEO event may reassign it.
         * onDestroy does not reset it.
         */
        var initiator = false
            private set
        /**
         * Set when the low-balance notification is posted. It is cleared by
         * cancelWarningNotification and onDestroy, and reportCallEnd sends it as lastMinuteFlag.
         */
        var lastMinuteWarned = false
            private set
        /**
         * Becomes true in startRtcEngine after the channel join succeeds. Nothing here sets it
         * back to false.
         */
        var rtcStarted = false
            private set

        /**
         * Every assignment, including the ones in onStartCommand and switchToVideo, also passes
         * the enum ordinal to CallManager so both stay in step.
         */
        var callType: CallType = CallType.VOICE
            set(value) {
                field = value
                CallManager.setCallType(value.ordinal)
            }
        var callSource: CallSource? = null

        /**
         * Only true or false are ever assigned here. The public getter returns null whenever no
         * call is marked visible.
         */
        private var microphoneOn: Boolean? = true

        val isMicrophoneOn: Boolean?
            get() = if (activityVisible) microphoneOn else null

        private var speakerphoneOn: Boolean? = true

        val isSpeakerphoneOn: Boolean?
            get() = if (activityVisible) speakerphoneOn else null

        /**
         * Holds the ticker's latest count, which is 0 before the remote user joins. onDestroy sets
         * it back to 0.
         */
        var elapsedSeconds = 0L
            private set
        var mCurrentChannelName = ""
            private set

        /**
         * Starts as WAITING and becomes FINISHED when the remote user joins, so FINISHED here
         * means connected. BE_REFUSED and BE_BUSYNESS set the other two states, and onDestroy
         * resets it to WAITING.
         */
        var callState = ConnectState.WAITING
            private set

        /**
         * Goes true in onStartCommand and false in onDestroy. Right after startCall, before the
         * service has run onStartCommand, hasPendingCall still returns false.
         */
        private var serviceRunning = false

        /**
         * Whether the service still holds a call (started and not yet destroyed).
         */
        fun hasPendingCall(): Boolean = serviceRunning

        /**
         * Keeps the visibility flag and the CallManager start/end notification in step. The two
         * calls are paired: startCall passes true and onDestroy passes false.
         */
        private fun applyAudioState(activity: Boolean) {
            activityVisible = activity
            if (activity) {
                CallManager.onCallStart()
            } else {
                CallManager.onCallEnd()
            }
        }

        /**
         * The companion state is reset before the service starts, so the UI reads the defaults
         * straight away. Each extra key set below matches one that onStartCommand reads back.
         */
        fun startCall(
            activity: BaseActivity,
            userInfo: NimUserInfo,
            callType: CallType,
            token: String,
            channelName: String,
            initiator: Boolean,
            callSource: CallSource?
        ) {
            applyAudioState(true)
            CallService.callState = ConnectState.WAITING
            microphoneOn = true
            speakerphoneOn = true

            val intent = Intent(activity, CallService::class.java)
                .also {
                    it.putExtra("info", userInfo)
                    it.putExtra("call_type", callType)
                    it.putExtra("token", token)
                    it.putExtra("channel", channelName)
                    it.putExtra(INITIATOR_EXTRA, initiator)
                    it.putExtra("call_source", callSource)
                    it.action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
                }
            // On API 26 and above the service must be started with startForegroundService. That
            // requires a startForeground call soon after, which onStartCommand makes at its end.
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(intent)
            } else {
                activity.startService(intent)
            }

            val service = NIMClient.getService(EventSubscribeService::class.java)
            // The toLong() binds only to 24, yet the whole product 60 * 60 * 24 is a Long, 86400.
            // onDestroy publishes the ONLINE code with the same other arguments.
            val event = Event(1, UserManager.OnlineState.LEAVE.getCode(), 60 * 60 * 24.toLong())
            service.publishEvent(event)
        }

        /**
         * Both stop helpers only request a stop. If the service is running, cleanup happens in
         * onDestroy.
         */
        fun stopCall(service: Service) {
            service.stopService(Intent(service, CallService::class.java))
        }

        fun stopCallFromActivity(activity: BaseActivity) {
            activity.stopService(Intent(activity, CallService::class.java))
        }
    }

    /**
     * The two ids differ, so onDestroy can cancel the foreground and warning notifications
     * separately.
     */
    private val mForegroundNotificationId = -11
    private val mWarningNotificationId = -12
    /**
     * The request code is fixed. With FLAG_UPDATE_CURRENT, each showForegroundNotification call
     * replaces the extras of the same PendingIntent.
     */
    private val mContentIntentRequestCode = 1

    private lateinit var mNotificationManager: NotificationManager
    private lateinit var mWindowManager: WindowManager
    private lateinit var mRingtone: Ringtone

    private var mWindowMetrics: WindowMetrics? = null

    private lateinit var chatUserInfo: NimUserInfo
    private lateinit var token: String
    private lateinit var channelName: String

    /**
     * Stays 0 when no user info can be loaded. It is sent to the server and compared with payer
     * ids from the server.
     */
    private var mUserId = 0
    /**
     * Stays -1 until the remote user joins, then holds that user's RTC uid. The notification uses
     * it for the "answer" extra, and the remote VideoCanvas uses it as the uid.
     */
    private var mOriginatorId = -1
    /**
     * Stays null until the first payer tick. After that it holds the last available-minute value
     * seen, so the ticker can notice when that value changes.
     */
    private var mAvailableDuration: Long? = null
    /**
     * Counts the minutes already used when the available value last changed, so remaining time is
     * measured from that point. reportCallConnected sets it to 1 when the current user pays.
     */
    private var mPriorElapsedTime: Long = 0

    private var mRtcJoined = false

    /**
     * Disposed when the remote user joins or in onDestroy, whichever comes first.
     */
    private var ringTimeoutTask: Disposable? = null
    private var durationTicker: Disposable? = null

    /**
     * Used as the onError callback of the hub subscription. Errors on that stream are then
     * dropped, instead of going to RxJava's default error handling.
     */
    private object IgnoreErrorHandler: (Throwable) -> Unit {
        override fun invoke(it: Throwable) {}
    }

    /**
     * Assigned in onStartCommand and disposed in onDestroy.
     */
    private lateinit var callSubscriber: Disposable

    private var elapsedText = ""
    private var floatingView: View?= null
    private var pendingFlag = false
    /**
     * Set in onDestroy before the ticker is disposed, so a tick already running returns without
     * touching views or state.
     */
    private var destroyed = false
    /**
     * Set when the server names the current user as the consumer, or by a SWITCH_VIDEO event.
     * Together with initiator it decides who tracks the remaining minutes.
     */
    private var selfCaller = false

    /**
     * Passed to joinChannel, and set to null in onDestroy after the channel is left.
     */
    private var rtcEventHandler: IRtcEngineEventHandler? = object : IRtcEngineEventHandler() {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            LogUtils.error("onConnectionStateChanged | state = $state | reason = $reason")
            // Only the banned-by-server reason produces a view event. Every other connection
            // change is just logged.
            if (reason == Constants.CONNECTION_CHANGED_BANNED_BY_SERVER) {
                // 账号禁言（后台无法实现）
                RxBus.instance.post(
                    RxBus.CallViewInfo(messageType = RxBus.CallEventType.CONNECT_BANNED,
                        chatUserInfo = chatUserInfo, callType = callType, isInitiator = initiator)
                )
            }
        }

        override fun onError(error: Int) {
            LogUtils.error("语音、视频通话错误码 error = $error")
            // Audio codes in 1005..1023 and video codes in 1501..1603 produce a toast through a 1
            // ms RxTimers countdown. All other codes are only logged.
            if (error in 1005..1023) {
                RxTimers.startCountdown(1L, 1L, TimeUnit.MILLISECONDS) {
                    ToastUtils.showLongToast("音频出错，错误码为${error}。\n请检查音频设备的情况后，尝试重新进入频道。")
                }
            } else if (error in 1501..1603) {
                RxTimers.startCountdown(1L, 1L, TimeUnit.MILLISECONDS) {
                    ToastUtils.showLongToast("视频出错，错误码为${error}。\n请检查视频设备的情况后，尝试重新进入频道。")
                }
            }
        }

        // Audio and video are configured only after the channel join succeeds.
        override fun onJoinChannelSuccess(channelName: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channelName, uid, elapsed)
            startRtcEngine()
        }

        override fun onLocalAudioStateChanged(state: Int, error: Int) {
            LogUtils.error("onLocalAudioStateChanged state = $state")
        }

        // 远端主播（默认的 client role 为主播）或者远端在 COMMUNICATION 模式收发流时，本地用户会收到远端主播加入频道的回调，并获取到该远端主播的 UID
        override fun onUserJoined(uid: Int, elapsed: Int) {
            LogUtils.error("远端用户加入后的回调 mChannelName = $channelName")
            // From now on the overlay shows remote video, GET_VIDEO_VIEW sets up the remote view,
            // and onDestroy treats the call as connected.
            callState = ConnectState.FINISHED

            // Only the caller's side played the ringtone, so only that side stops it. The ring
            // timeout is cancelled so NOT_ANSWER is no longer posted.
            if (initiator && mRingtone.isPlaying) mRingtone.stop()
            if (ringTimeoutTask?.isDisposed == false) ringTimeoutTask?.dispose()
            // The notification is rebuilt so its content intent carries answer = true and the
            // remote uid.
            mOriginatorId = uid
            showForegroundNotification()

            // Only the callee reports the connection, stamped with the join time. That report also
            // decides selfCaller.
            if (!initiator) reportCallConnected(System.currentTimeMillis())
            // The callback's argument is treated as seconds since the remote user joined.
            durationTicker = RxTimers.startInterval(0, 1000) { timeElapsed ->
                if (destroyed) return@startInterval

                // totalTime counts whole minutes. For example, 3725 seconds gives totalTime 62,
                // hour 1, minute 2 and second 5, which formats as "01:02:05". Hours are left out
                // while zero, so 59 seconds formats as "00:59".
                val totalTime = timeElapsed.div(60)
                val hour = totalTime.div(60)
                val minute = totalTime % 60
                val second = when {
                    // Counts of 0 and 1 both show as second 1, so the first tick reads "00:01"
                    // rather than "00:00".
                    timeElapsed <= 1L -> 1.toLong()
                    else -> timeElapsed % 60
                }
                elapsedSeconds = timeElapsed
                elapsedText = buildString {
                    append(hour.takeIf { it != 0.toLong() }?.let {
                        "${hour.takeUnless { it >= 10 }?.let { "0${it}" } ?: it}:"
                    } ?: "")
                    append(minute.takeUnless { it >= 10 }?.let { "0$it" } ?: minute)
                    append(":")
                    append(second.takeUnless { it >= 10 }?.let { "0${it}" } ?: second)
                }

                // 如果当前不处于通话界面，则显示悬浮框并更新最新通话时间
                val isInCallActivity = isTopActivity(this@CallService,
                    CallActivity::class.java.name)
                if (isInCallActivity) {
                    removeFloatingView()
                } else {
                    // addFloatingView returns at once when the overlay already exists, so calling
                    // it on every tick adds only one view. Only a voice call shows the time text
                    // there.
                    addFloatingView()
                    if (callType == CallType.VOICE) {
                        floatingView?.findViewById<TextView>(R.id.tv_voice)?.text = elapsedText
                    }
                }
                // 发送时间给到页面显示
                RxBus.instance.post(
                    RxBus.CallViewInfo(messageType = RxBus.CallEventType.CALL_DURATION,
                        durationTime = elapsedText)
                )

                // 由付费一方按可用时长计算剩余通话时间
                if (initiator || selfCaller) {
                    // The figures come from the cached UserAvailableCommunication, which
                    // fetchUserInfo refreshes. A refresh is picked up on the next tick.
                    val availableCom = UserManager.getAvailableCommunication()
                    // Picks the flag, the payer id and the available minutes by call type. A video
                    // call from the MATCH source uses matchAvailable, treats the current user as
                    // payer and forces the flag to false.
                    val (flag, cUserId, callTime) = when (callType) {
                        CallType.VOICE -> Triple(availableCom.voiceFlag == 1,
                            availableCom.voiceCUserId, availableCom.voiceAvailable)
                        CallType.VIDEO -> {
                            val fromMusicFile = callSource == CallSource.MATCH
                            val isVideoCommunication = !fromMusicFile && availableCom.videoFlag == 1
                            val canUserId = if (fromMusicFile) mUserId else availableCom.videoCUserId
                            val callTime = if (fromMusicFile) availableCom.matchAvailable
                            else  availableCom.videoAvailable
                            Triple(isVideoCommunication, canUserId, callTime)
                        }
                    }
                    // Tracking runs only while the flag is false and the current user is the
                    // payer.
                    if (!flag && mUserId == cUserId) {
                        if (mAvailableDuration == null) {
                            mAvailableDuration = callTime
                        } else if (mAvailableDuration != callTime) {
                            LogUtils.error("可用时长发生变化 ${mAvailableDuration}→$callTime")
                            mAvailableDuration = callTime
                            // A change in available minutes restarts the count from the elapsed
                            // minutes, rounded up. At 185 seconds, totalTime is 3 and 185 % 60 is
                            // 5, so mPriorElapsedTime becomes 4.
                            mPriorElapsedTime = totalTime + (if (timeElapsed % 60 != 0L) 1 else 0)
                            LogUtils.error("变化后的已通话时长 $mPriorElapsedTime")
                        }
                        // For example, with callTime 5 and mPriorElapsedTime 0, at 185 seconds
                        // totalTime is 3 and the remaining time is 5 - 3 = 2.
                        val remainingDuration = callTime - (totalTime - mPriorElapsedTime)
                        LogUtils.error("剩余可用通话时长remainingDuration  = $remainingDuration " +
                                    "; availableDuration = $callTime ; mPriorElapsedTime " +
                                    "= $mPriorElapsedTime")
                        // A remaining time of 0 or less posts ARREARAGE_HANGUP, settles the call
                        // and stops the service. A value of exactly 1 warns once, and a larger
                        // value after a warning, for example after the balance rose, cancels the
                        // warning.
                        if (remainingDuration <= 0) {
                            // 超出时长
                            RxBus.instance.post(
                                RxBus.CallViewInfo(
                                    messageType = RxBus.CallEventType.ARREARAGE_HANGUP,
                                    chatUserInfo = chatUserInfo, callType = callType,
                                    isConsumer = selfCaller)
                            )
                            reportCallEnd(System.currentTimeMillis())
                            stopSelf()
                        } else if (remainingDuration <= 1) {
                            if (!lastMinuteWarned) showLowBalanceWarning()
                        } else if (lastMinuteWarned) {
                            cancelWarningNotification()
                        }
                    }
                }
            }

            // For a video call, the remote view is set up through a 1 ms countdown once the remote
            // uid is known. The page is then told that the call has joined.
            if (callType == CallType.VIDEO) {
                RxTimers.startCountdown(1L, 1L, TimeUnit.MILLISECONDS) { setupRemoteVideo() }
            }
            RxBus.instance.post(RxBus.CallViewInfo(messageType = RxBus.CallEventType.JOINED))
        }

        // 当远端用户/主播退出频道或掉线后，本地会收到该回调
        override fun onUserOffline(uid: Int, reason: Int) {
            LogUtils.error("远端用户离线 reason = $reason (1?)")
            // Only reasons 0 and 1 end the call. Any other reason is just logged.
            if (reason == 0 || reason == 1) {
                RxBus.instance.post(RxBus.CallViewInfo(messageType = RxBus.CallEventType.QUIT,
                    chatUserInfo = chatUserInfo, callType = callType, isInitiator = initiator))
                removeFloatingView()
                stopSelf()
            }
        }
    }

    /**
     * Loads the system services and the ringtone once per service instance, before any
     * onStartCommand.
     */
    override fun onCreate() {
        mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // The cursor is read first because getRingtone(0) takes a position in that cursor's list,
        // here the first entry.
        mRingtone = with(RingtoneManager(this)) {
            cursor
            getRingtone(0)
        }
        // Looping is only available on API 28 and above. Below that the ringtone plays once.
        if (Build.VERSION.SDK_INT >= 28) {
            // 响铃状态，设置音频循环播放
            mRingtone.isLooping = true
        }

        if (Build.VERSION.SDK_INT >= 30) {
            mWindowMetrics = mWindowManager.maximumWindowMetrics
        }
    }

    /**
     * The cleanup order matters. The channel is left and the handler dropped before destroyed is
     * set, and the timers are disposed last of the call resources. The companion state is reset at
     * the very end.
     */
    override fun onDestroy() {
        LogUtils.error("CallService onDestroy !")
        AnalyticsUtil.logEvent(AnalyticsEvent.CallComplete)

        val service = NIMClient.getService(EventSubscribeService::class.java)
        val event = Event(1, UserManager.OnlineState.ONLINE.getCode(), 60 * 60 * 24.toLong())
        service.publishEvent(event)

        // Switches the camera back to front-facing, so the next call starts with the front camera.
        if (!AgoraRtcManager.isFrontCamera()) AgoraRtcManager.switchCamera()
        // Opens the text chat only after a connected call, and only when the loaded user's sex is
        // "M".
        if (callState == ConnectState.FINISHED &&
            UserManager.getUserInfoOrLoad()?.sex == "M") {
            TextChatActivity.startChatFromService(this, chatUserInfo, channelName)
        }

        if (callType == CallType.VIDEO) AgoraRtcManager.getEngineEx()?.stopPreview()
        // The remote-offline and duration paths stop the service, so this is where the channel is
        // actually left.
        AgoraRtcManager.leaveChannel(channelName)
        rtcEventHandler = null
        destroyed = true
        elapsedSeconds = 0

        serviceRunning = false

        // Mirrors onStartCommand, where only the caller started the ringtone.
        if (initiator && mRingtone.isPlaying) mRingtone.stop()

        // The constant overload exists from API 24. Older versions use the boolean form.
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        mNotificationManager.cancel(mForegroundNotificationId)
        mNotificationManager.cancel(mWarningNotificationId)
        // drop = true skips re-pointing the remote video while the overlay is removed.
        removeFloatingView(true)

        ringTimeoutTask?.run { if (!isDisposed) dispose() }
        durationTicker?.run { if (!isDisposed) dispose() }
        if (!callSubscriber.isDisposed) callSubscriber.dispose()

        // Resets the audio state and the shared flags, so the next startCall begins clean.
        applyAudioState(false)
        callState = ConnectState.WAITING
        lastMinuteWarned = false
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Handles each start request. info and call_type must be present, because casting a missing
     * extra to a non-null type throws. call_source may be absent, and token and channel fall back
     * to "".
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        initiator = intent.getBooleanExtra(INITIATOR_EXTRA, false)
        chatUserInfo = intent.getSerializableExtra("info") as NimUserInfo
        callType = intent.getSerializableExtra("call_type") as CallType
        intent.getSerializableExtra("call_source").let {
            callSource = it as CallSource?
        }
        token = intent.getStringExtra("token") ?: ""
        channelName = intent.getStringExtra("channel") ?: ""
        // The user id is converted to Int for the RTC uid and the server requests. It is 0 when no
        // user info is available.
        mUserId = UserManager.getUserInfoOrLoad()?.id?.toInt() ?: 0

        // 倒计时, 超过特定时间没响应则通知未接听
        ringTimeoutTask = RxTimers.startCountdown(
            if (initiator) 60L else 50L,
            1L,
            onTick = {
                val isInCallActivity = isTopActivity(this@CallService,
                    CallActivity::class.java.name)
                if (isInCallActivity) {
                    removeFloatingView()
                } else {
                    addFloatingView()
                }
            }
        ) {
            // Runs when the countdown ends without the remote user joining, which is 60 ticks for
            // the caller and 50 for the callee. The service posts NOT_ANSWER but does not stop
            // itself here; the tick callback meanwhile shows or hides the overlay.
            RxBus.instance.post(
                RxBus.CallViewInfo(
                    messageType = RxBus.CallEventType.NOT_ANSWER, chatUserInfo = chatUserInfo,
                    callType = callType)
            )
        }

        // Only CallServiceInfo and SystemMessageInfo events are acted on. Other event types pass
        // through.
        callSubscriber = RxBus.instance.observe().subscribe(
            {
                when(it) {
                    is RxBus.CallServiceInfo -> handleActionEvent(it)
                    is RxBus.SystemMessageInfo -> handleKillEvent(it)
                }
            }, IgnoreErrorHandler)

        // Only the caller hears the ringtone while waiting.
        if (initiator && !mRingtone.isPlaying) mRingtone.play()

        mCurrentChannelName = channelName
        // Set before joining, so hasPendingCall is already true while the join is in flight.
        serviceRunning = true
        joinChannel()
        // This satisfies the startForegroundService requirement in startCall.
        showForegroundNotification()

        // The service is not recreated after the system kills it.
        return START_NOT_STICKY
    }

    /**
     * 显示悬浮框
     */
    private fun addFloatingView() {
        // Keeps at most one overlay. Without overlay permission the call simply runs with no
        // overlay.
        if (floatingView != null) return
        // Android 6.0 以及以上，需要申请 SYSTEM_ALERT_WINDOW 权限
        if (!Settings.canDrawOverlays(this)) return

        // TYPE_APPLICATION_OVERLAY is required from API 26, and older versions use TYPE_PHONE.
        val params = WindowManager.LayoutParams().apply {
            type = if (Build.VERSION.SDK_INT >= 26) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            }
            format = PixelFormat.RGBA_8888
            // The overlay never takes focus, and touches outside it pass to the windows below.
            flags = (
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    )
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.END
        }

        floatingView = LayoutInflater.from(this).inflate(R.layout.window_calling, null).apply {
            // Rounds the overlay's corners with a 10 dp radius and clips its content to that
            // shape.
            outlineProvider = object: ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, this@CallService.dpIntToPx(10).toFloat())
                }

            }
            clipToOutline = true

            // 上下拖动悬浮框，移动距离很小时视为点击
            var viewStartY = 0
            var touchStartY = 0F
            // Dragging moves the window only vertically. For example, a press at rawY 500 followed
            // by a move to 540 puts params.y at its start value plus 40.
            setOnTouchListener { view, e ->
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        viewStartY = params.y
                        touchStartY = e.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val offset = e.rawY - touchStartY
                        // Movements under 10 px are ignored, so small jitter during a tap does not
                        // move the window.
                        if (abs(offset) < 10F) {
                            return@setOnTouchListener true
                        }
                        params.y = (viewStartY + offset).toInt()
                        // 更新悬浮窗的位置
                        mWindowManager.updateViewLayout(this, params)
                    }
                    MotionEvent.ACTION_UP -> {
                        val motionY = e.rawY
                        // The release is measured from the press point. A release within 10 px of
                        // where the press started counts as a click, even after a drag.
                        if (abs(motionY - touchStartY) < 10F) {
                            view.performClick()
                        }
                    }
                }
                return@setOnTouchListener true
            }
            setOnClickListener {
                // When no call is marked visible, a click only removes the overlay. Otherwise the
                // caller reopens the outgoing screen with the token, and the callee reopens the
                // incoming screen.
                if (!activityVisible) {
                    removeFloatingView()
                    return@setOnClickListener
                }

                if (initiator) {
                    CallActivity.startOutgoingCall(this@CallService, chatUserInfo,
                        callType, token, channelName, callSource)
                } else {
                    CallActivity.startIncomingCall(this@CallService, chatUserInfo,
                        callType, channelName, callSource, true)
                }
                removeFloatingView()
            }

            // A voice call shows the time text. A video call shows the video container instead.
            when (callType) {
                CallType.VOICE -> {
                    findViewById<TextView>(R.id.tv_voice).visibility = View.VISIBLE
                }
                CallType.VIDEO -> {
                    findViewById<FrameLayout>(R.id.fl_video).run {
                        visibility = View.VISIBLE
                        // A remote TextureView is added only once connected. While ringing, the
                        // video container stays empty.
                        if (callState == ConnectState.FINISHED) {
                            val view = TextureView(baseContext)
                            addView(view, FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT))
                            AgoraRtcManager.setupRemoteVideo(channelName,
                                VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, mOriginatorId))
                        }
                    }
                }
            }
        }

        // 将悬浮窗控件添加到 WindowManager
        mWindowManager.addView(floatingView, params)
    }

    /**
     * 去除浮窗显示
     */
    private fun removeFloatingView(drop: Boolean = false) {
        // Does nothing when no overlay exists, so calling it on every tick is harmless.
        floatingView?.run {
            try {
                // Unless drop is set, the remote video is first moved away from the overlay so it
                // keeps rendering elsewhere.
                if (callType == CallType.VIDEO && !drop) setupRemoteVideo()
                mWindowManager.removeView(this)
                floatingView = null
            } catch (e: WindowManager.InvalidDisplayException) {
                e.printStackTrace()
            }
        }
    }

    private fun showForegroundNotification() {
        // Called at start and again when the remote user joins. Both calls use the same id, so the
        // second notification replaces the first.
        val messageFlag = when (callType) {
            CallType.VOICE -> "语音通话"
            CallType.VIDEO -> "视频通话"
        }

        val builder = if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder(this, "system_notification")
        } else {
            Notification.Builder(this)
        }
        builder.setSmallIcon(R.mipmap.icn_logo)
            .setContentTitle(messageFlag)
            .setContentText("正在进行$messageFlag")
            .setWhen(System.currentTimeMillis())

        // 点击通知回到通话页面
        val notificationIntent = Intent(this, CallActivity::class.java).also {
            with(it) {
                putExtra("info", chatUserInfo)
                putExtra("call_type", callType)
                putExtra("channel", channelName)
                putExtra("call_source", callSource)
                // The token is added only on the caller side, matching the two ways the overlay
                // reopens the call screen.
                if (initiator) {
                    putExtra("token", token)
                }
                // Becomes true once a remote uid has been stored.
                putExtra("answer", mOriginatorId != -1)
            }
        }
        // The intent is immutable and shares one request code, so each rebuild updates the same
        // PendingIntent.
        val contentIntent = PendingIntent.getActivity(
            this,
            mContentIntentRequestCode,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = builder.setContentIntent(contentIntent)
            .setAutoCancel(false)
            .build()

        // Assigning FLAG_ONGOING_EVENT replaces the built flags, so the notification cannot be
        // swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT
        startForeground(mForegroundNotificationId, notification)
    }

    /**
     * Runs from onJoinChannelSuccess. It configures the engine for this channel: unmuted audio on
     * the speaker, plus video and local preview when the call is a video call.
     */
    private fun startRtcEngine() {
        rtcStarted = true

        AgoraRtcManager.run {
            setVideoProfile(channelName, VideoQuality.HIGH_1280x720)
            getEngineEx()?.setAudioProfile(1)
            setSpeakerphone(true)
            getEngineEx()?.muteLocalAudioStreamEx(false, getConnection(channelName))
            AgoraRtcManager.getEngineEx()?.enableAudio()

            // For a voice call nothing more is done. A video call enables video and creates the
            // local view.
            when (callType) {
                CallType.VOICE -> {}
                CallType.VIDEO -> {
                    getEngineEx()?.enableVideo()
                    this@CallService.setupLocalVideo()
                }
            }
        }
    }

    /**
     * Sends the connect record to the server. It reports success only when a request was actually
     * issued, and retries after 2 otherwise. Every retry keeps the original timestamp.
     */
    private fun reportCallConnected(timeStamp: Long) {
        LogUtils.error("通知后台，已建立通话链接")
        var success = false

        val apiService = ApiClient.getApiService(
            DestinyApplication.instance2, false)
        if (apiService != null) {
            // The JsonObject is the request body. The with block returns the observable from
            // createVideoConnection.
            val observable = with(JsonObject()) {
                addProperty("channelName", channelName)
                addProperty("userId", mUserId)
                addProperty("originatorId", mOriginatorId)
                addProperty("source", callSource?.name)
                addProperty("type", if (callType == CallType.VIDEO) "VID" else "VOI")
                addProperty("videoCreateTimeStamp", timeStamp)

                apiService.createVideoConnection(this)
            }
            if (observable != null) {
                success = true
                observable.subscribeObserver(
                    object: NetworkObserver() {

                        override fun onJsonObject(data: JsonObject) {
                            // The current user pays when the server's channelInformation.cUserId
                            // equals mUserId.
                            selfCaller = mUserId == data["channelInformation"].asJsonObject["cUserId"].asInt
                            if (selfCaller) {
                                // The count starts at 1 minute, and the duration figures are
                                // fetched for the ticker to use.
                                mPriorElapsedTime = 1
                                fetchUserInfo()
                            }
                        }

                        override fun onRequestFailed(errorCode: String,
                                                     errorMsg: String, error: Throwable) {
                            // The first listed code stops the service silently. The next three
                            // show the server message, post QUIT and stop. Any other code is
                            // retried after 1.
                            when (errorCode) {
                                "30001038" -> stopSelf()
                                "30001015", "30001044", "30001053" -> {
                                    ToastUtils.showShortToast(errorMsg)
                                    RxBus.instance.post(
                                        RxBus.CallViewInfo(
                                            messageType = RxBus.CallEventType.QUIT,
                                            chatUserInfo = chatUserInfo, callType = callType,
                                            isInitiator = initiator)
                                    )
                                    stopSelf()
                                }
                                else -> {
                                    // 其他错误稍后重试
                                    RxTimers.startCountdown(1L) {
                                        this@CallService.reportCallConnected(timeStamp)
                                    }
                                }
                            }
                        }

                    })
            }
        }
        // Runs when no API service or observable was available.
        if (!success) {
            RxTimers.startCountdown(2L) { reportCallConnected(timeStamp) }
        }
    }

    /**
     * Sends the settlement request. It runs before stopSelf on both paths that use it, so
     * lastMinuteFlag still reflects the warning state.
     */
    private fun reportCallEnd(timestamp: Long, isConsumer: Boolean = false) {
        val apiService =
            ApiClient.getApiService(DestinyApplication.instance2, false)
        if (apiService != null) {
            val jsonObject = JsonObject().apply {
                addProperty("originatorId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("acceptId", chatUserInfo.account)
                addProperty("type", if (callType == CallType.VIDEO) "VID" else "VOI")
                // The manual end time is sent only when the SDK is ready. videoEndTimeStamp is
                // always sent.
                if (DestinyApplication.isSdkReady) {
                    addProperty("manMadeTime", timestamp) // 手动结束时间
                }
                addProperty("videoEndTimeStamp", timestamp)
                addProperty("availableDurationFlag", "1")
                // Reflects whether the low-balance warning was showing when settlement is sent.
                addProperty("lastMinuteFlag", if (lastMinuteWarned) 1 else 0)
                addProperty("balanceFlag", 1)
            }
            val observable = apiService.audioAndVideoSettlement(jsonObject)
            if (observable != null) {
                // A response dismisses the loading dialog. Unlike the other two requests, no retry
                // is scheduled here.
                observable.subscribeObserver(object : NetworkObserver() {

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                    }
                })
            }
        }
    }

    /**
     * Creates a new TextureView on every call and hands it to the page through LOCAL_VIDEO.
     */
    private fun setupLocalVideo() {
        val view = TextureView(baseContext)
        // Uid 0 in the canvas binds the view to the local stream.
        AgoraRtcManager.getEngineEx()?.setupLocalVideo(VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, 0))

        RxBus.instance.post(
            RxBus.CallViewInfo(
                messageType = RxBus.CallEventType.LOCAL_VIDEO,
                videoView = view)
        )
        AgoraRtcManager.getEngineEx()?.startPreview()
    }

    /**
     * Does nothing for a voice call. Otherwise it picks one view and binds the remote uid to it.
     */
    private fun setupRemoteVideo() {
        if (callType != CallType.VIDEO) return
        var view = TextureView(baseContext)

        val isNotInCallActivity = !isTopActivity(this,
            CallActivity::class.java.name)
        val container = floatingView?.findViewById<FrameLayout>(R.id.fl_video)
        // When the overlay is shown and CallActivity is not on top, the overlay's existing
        // TextureView is reused. A container holding anything else is cleared and given the new
        // view. Otherwise the new view goes to the page through REMOTE_VIDEO.
        if (isNotInCallActivity && container != null) {
            // 在浮窗添加后绘制视频
            if (container.childCount >= 1) {
                val childView = container.getChildAt(0)
                if (childView is TextureView) {
                    view = childView
                } else {
                    container.removeAllViews()
                }
            }
            if (container.childCount == 0) {
                container.addView(view, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } else {
            // 只在视频通话情况下新建渲染层
            RxBus.instance.post(
                RxBus.CallViewInfo(messageType = RxBus.CallEventType.REMOTE_VIDEO, videoView = view)
            )
        }

        // The view is bound after it has been attached or posted, so whichever surface was chosen
        // receives the remote stream.
        AgoraRtcManager.setupRemoteVideo(channelName, VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, mOriginatorId))
    }

    /**
     * The callType setter also updates CallManager. Local video is set up before remote video.
     */
    private fun switchToVideo() {
        callType = CallType.VIDEO
        AgoraRtcManager.enableVideo()
        setupLocalVideo()
        setupRemoteVideo()
    }

    /**
     * Clearing the flag lets the warning show again if the remaining time drops back to 1.
     */
    private fun cancelWarningNotification() {
        lastMinuteWarned = false
        mNotificationManager.cancel(mWarningNotificationId)
    }

    /**
     * Posts the low-balance notice under its own id, next to the foreground notification.
     */
    private fun showLowBalanceWarning() {
        ToastUtils.showLongToast("您目前剩余的钻石，所能支撑的通话时长已不足一分钟。")

        with( if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder(this, "warning_notification")
            } else { Notification.Builder(this) }
        ) {
            setSmallIcon(R.mipmap.icn_logo)
            setContentTitle("本次通话即将结束")
            setStyle(Notification.BigTextStyle().bigText(
                "您目前剩余的钻石，所能支撑的通话时长已不足一分钟。\n请留意剩余时长并注意及时充值！"))
            setWhen(System.currentTimeMillis())
            setAutoCancel(false)

            val warningNotification = build()
            // The flag is set before notify, so the next tick will not warn again.
            lastMinuteWarned = true
            warningNotification.flags = Notification.FLAG_NO_CLEAR
            mNotificationManager.notify(mWarningNotificationId, warningNotification)
        }
    }

    /**
     * Fetches the available-duration figures with the peer's account and caches them through
     * UserManager for the ticker. It retries after 1 on a failed request and after 2 when no
     * request could be issued.
     */
    private fun fetchUserInfo() {
        var success = false
        val apiService =
            ApiClient.getApiService(DestinyApplication.instance2, false)
        if (apiService != null) {
            val jsonObject = JsonObject().apply {
                addProperty("puserId", chatUserInfo.account)
            }
            val observable = apiService.getAvailableDuration(jsonObject)
            if (observable != null) {
                success = true
                observable.subscribeObserver(
                    object : NetworkObserver() {

                        override fun onJsonObject(data: JsonObject) {
                            val accountInfo = data["accountInfoDTO"].asJsonObject
                            UserManager.updateDiamondBalanceFromJson(accountInfo)

                            val infoData = data["data"]
                            // The "data" element is parsed into UserAvailableCommunication, and
                            // the "accountInfoDTO" element updates the diamond balance.
                            val availableCom = Gson().fromJson(infoData,
                                UserAvailableCommunication::class.java)
                            UserManager.setAvailableCommunication(availableCom)
                        }

                        override fun onRequestFailed(errorCode: String,
                                                     errorMsg: String, error: Throwable) {
                            RxTimers.startCountdown(1L) { fetchUserInfo() }
                        }

                    })
            }
        }
        if (!success) {
            RxTimers.startCountdown(2L) { fetchUserInfo() }
        }
    }

    /**
     * The handler is non-null at this point, because only onDestroy clears it.
     */
    private fun joinChannel() {
        mRtcJoined = true
        AgoraRtcManager.joinChannel(token, channelName,
            mUserId, true, rtcEventHandler)
    }

    /**
     * Each action updates the shared flag before calling the engine, so the page's getters agree
     * with the audio state.
     */
    private fun handleActionEvent(it: RxBus.CallServiceInfo) {
        when(it.messageType) {
            RxBus.CallAction.OPEN_MICROPHONE -> {
                LogUtils.error("麦克风-开")
                microphoneOn = true
                AgoraRtcManager.muteLocalAudio(channelName, false)
            }
            RxBus.CallAction.CLOSE_MICROPHONE -> {
                LogUtils.error("麦克风-关")
                microphoneOn = false
                AgoraRtcManager.muteLocalAudio(channelName, true)
            }
            RxBus.CallAction.OPEN_SPEAKERPHONE -> {
                LogUtils.error("扬声器-开")
                speakerphoneOn = true
                AgoraRtcManager.setSpeakerphone(true)
            }
            RxBus.CallAction.CLOSE_SPEAKERPHONE -> {
                LogUtils.error("扬声器-关")
                speakerphoneOn = false
                AgoraRtcManager.setSpeakerphone(false)
            }
            // The roles may change on a switch. A new payer refetches the duration figures before
            // video starts.
            RxBus.CallAction.SWITCH_VIDEO -> {
                LogUtils.error("it.newId = ${it.initiatorId}")
                if (it.initiatorId != null) {
                    initiator = mUserId.toString() == it.initiatorId
                }
                if (it.consumerId != null) {
                    selfCaller = mUserId.toString() == it.consumerId
                    if (selfCaller) fetchUserInfo()
                }
                // Without camera permission the roles still change but the call stays voice. The
                // overlay is removed and added again so its layout switches to the video
                // container.
                if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                    removeFloatingView()
                    switchToVideo()
                    addFloatingView()
                }
            }
            RxBus.CallAction.SWITCH_CAMERA_FACING -> {
                LogUtils.info("CallService", "switchCamera")
                AgoraRtcManager.switchCamera()
            }
            // The page asks for its views. The local view is always set up, the remote view only
            // once the call is no longer WAITING.
            RxBus.CallAction.GET_VIDEO_VIEW -> {
                setupLocalVideo()
                if (callState == ConnectState.WAITING) return
                setupRemoteVideo()
            }
            // Events for other channels and repeated refusals are ignored, so the view event is
            // posted and the service stopped only once.
            RxBus.CallAction.BE_REFUSED -> {
                if (channelName != it.channelName) return
                if (callState == ConnectState.REFUSED) return
                callState = ConnectState.REFUSED
                RxBus.instance.post(
                    RxBus.CallViewInfo(
                        messageType = RxBus.CallEventType.BE_REFUSED,
                        chatUserInfo = chatUserInfo,
                        callType = callType)
                )
                stopSelf()
            }
            // Follows the same guard as refusal: only the first busy event for this channel takes
            // effect.
            RxBus.CallAction.BE_BUSYNESS -> {
                if (channelName != it.channelName || callState == ConnectState.BUSYNESS) return
                callState = ConnectState.BUSYNESS
                RxBus.instance.post(
                    RxBus.CallViewInfo(
                        messageType = RxBus.CallEventType.BE_BUSYNESS,
                        chatUserInfo = chatUserInfo,
                        callType = callType)
                )
                stopSelf()
            }
            else -> {}
        }
    }

    /**
     * A KILL system message ends the call on this side. It posts QUIT, settles the call and then
     * stops the service.
     */
    private fun handleKillEvent(it: RxBus.SystemMessageInfo) {
        when (it.type) {
            RxBus.SystemMessageType2.KILL -> {
                RxBus.instance.post(RxBus.CallViewInfo(messageType = RxBus.CallEventType.QUIT,
                    chatUserInfo = chatUserInfo, callType = callType, isInitiator = initiator))
                reportCallEnd(System.currentTimeMillis())
                stopSelf()
            }
            else -> {}
        }
    }
}
