/*
 * Runs one voice or video call screen. It reads the peer, call type, channel and an optional token
 * from the launching intent. It then shows the inviting state, joins the channel through a token
 * request, or hands a token to CallService.startCall. CallService reports back over the EventHub
 * bus (imported as RxBus), and handlers attach video views, update the duration, switch to video,
 * queue gift animations or refresh balances; the activity posts CallServiceInfo actions the other
 * way for the speaker, microphone and video views. Gift and guard messages, whether received from
 * NIM or sent locally, go through showCallMessage into a text list, and a guard web page talks
 * back through a JavaScript bridge. initListener reads lateinit fields that initView fills, so
 * initView must run first.
 */
package com.stone.destiny.activity.communicate

import app.adapter.TextListAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Outline
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.opensource.svgaplayer.SVGACallback
import app.api.subscribeWithoutActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.logcat.Logger.debug as logD
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.NetErrorCode
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import ge.BankLogos
import app.view.binding.dpIntToPx
import app.support.AnalyticsUtil
import app.support.GuardJsBridge
import app.support.RxTimers
import app.api.NetworkObserver
import app.api.subscribeObserver
import app.api.subscribeObserverWithActivity
import kotlinx.android.synthetic.main.activity_call.*
import io.reactivex.disposables.Disposable
import stone.custom.view.BannerView
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.net.URL
import java.util.concurrent.TimeUnit

class CallActivity : BaseActivity() {
    /**
     * Request codes are matched in onRequestPermissionsResult, where each one selects the action
     * to resume once the user grants the permission.
     */
    private val REQUEST_CODE_CAMERA = 1
    private val REQUEST_CODE_RECORD_AUDIO = 2
    private val REQUEST_CODE_CAMERA_AND_AUDIO = 3
    private val REQUEST_CODE_SWITCH_VIDEO = 4

    // 待播放的礼物动画
    private val animationQueue = ArrayDeque<URL>()

    // 是否正在下载解析礼物动画
    private var animationLoading = false

    /**
     * Read once in initView from the cached user and 0 when none is cached; it is compared with
     * payer ids and message senders throughout.
     */
    var myUserId: Int = 0

    /**
     * True when launched to answer, or set after a successful answer check; together with token it
     * decides between refusing and finishing in onHangupClick.
     */
    private var answerCall = false

    /**
     * Set by onReceivedError and cleared when the page asks for info; while it is set, opening the
     * guard page reloads the URL instead of just showing the WebView.
     */
    private var webLoadFailed: Boolean = false

    /**
     * Registered in initListener and unregistered in onDestroy with this same instance; only
     * messages whose session is the current peer go on, and showCallMessage drops those that are
     * not gift or guard messages.
     */
    private val messageObserver = Observer<List<IMMessage>> { messages ->
        if (messages == null) return@Observer
        for (message in messages) {
            LogUtils.error("message.sessionId = ${message.sessionId} | mChatUserInfo.account = ${mChatUserInfo.account}")
            if (message.sessionId == mChatUserInfo.account) {
                showCallMessage(message)
            }
        }
    }

    /**
     * Each finished animation hides the view and advances the queue, which is what chains queued
     * gifts one after another.
     */
    private val animationViewCallback: SVGACallback = object : SVGACallback {
        override fun onPause() {}
        override fun onFinished() {
            svgaAnim.run {
                stopAnimation()
                visibility = View.GONE
                playNextAnimation()
            }
        }

        override fun onStep(frame: Int, percentage: Double) {}
        override fun onRepeat() {}
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_call
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // Lays the content under the system bars with light status and navigation icons.
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            statusBarDarkFont(false)
            navigationBarDarkIcon(false)
            init()
        }
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and the recents
        // preview; KEEP_SCREEN_ON stops the display from sleeping during the call.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // 设置广告
        setupBanner()

        // Rounds the small local frame's corners by 10 dp; swapVideoViews sets the providers again
        // when the two frames trade places.
        flLocalView.outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        dpIntToPx(10).toFloat()
                    )
                }
            }
        flLocalView.clipToOutline = true
        // The control buttons start selected; the speaker and microphone icons and labels are set
        // later by updateSpeakerButton and updateMicrophoneButton.
        tv_beauty.isSelected = true
        tv_to_video.isSelected = true
        tv_speakerphone.isSelected = true
        tv_microphone.isSelected = true

        // This WebView hosts the guard page; it becomes visible in onPageFinished or when reopened
        // through llRefresh or a BANNER event.
        wv_view.apply {
            settings.apply {
                // 禁止WebView访问文件数据
                allowFileAccess = false
                // 不使用缓存，只从网络获取数据
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
                blockNetworkImage = false
                //打开js支持
                javaScriptEnabled = true
                // 不允许混合内容
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            // Transparent background so the page is drawn over the call UI.
            setBackgroundColor(0x00000000)
            getBackground().setAlpha(0)

            // 清除缓存
            clearCache(true)

            // 禁用长按操作
            setOnLongClickListener { true }

            clearHistory()
            clearFormData()

            // onReceivedError with a WebResourceRequest is called for subresources as well as the
            // main frame, and any of them sets webLoadFailed.
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    webLoadFailed = true
                }

                // Closes the loading dialog opened by onRefreshWebClick or a BANNER event and
                // pushes the current guard info into the page through GuardJsBridge.
                override fun onPageFinished(view: WebView, url: String) {
                    LogUtils.error("加载完成 url = $url")
                    DialogHelper.dismissLoadingDialog()
                    wv_view.visibility = View.VISIBLE
                    GuardJsBridge.returnGuardInfo(wv_view, iGuardYouInfo, youGuardInfo)
                    super.onPageFinished(view, url)
                }
            }

            // The bridge is registered under the name destiny, so page scripts reach it as a
            // global object; its callbacks close the page, deliver a guard choice or ask for the
            // guard info again.
            addJavascriptInterface(GuardJsBridge.WebJsHandler(this@CallActivity, object : GuardJsBridge.GuardCallback {
                override fun onClose() {
                    wv_view.visibility = View.GONE
                }

                override fun onGuardData(resultObj: JsonObject) {
                    wv_view.visibility = View.GONE
                    // isActive 1 creates a guard relation directly. Any other value sends an
                    // invite. Both paths show and send the message, and reload guard info on success.
                    val isActive = resultObj["isActive"].asInt
                    if (isActive == 1) {
                        /**
                         * 守护
                         */
                        UserManager.createGuardRelation(
                            this@CallActivity,
                            mChatUserInfo.account,
                            resultObj["day"].asInt,
                            resultObj["key"].asInt
                        ) { message, _, _ ->
                            showCallMessage(message)
                            UserManager.sendIMMessage(message, antiSpam = true)
                            // Reloading guard info refreshes youGuardInfo and iGuardYouInfo, so
                            // the page receives the new numbers the next time it is opened.
                            loadGuardInfo()
                        }
                    } else {
                        /**
                         * 邀请守护
                         */
                        UserManager.sendGuardInviteMessage(
                            mChatUserInfo.account,
                            youGuardInfo,
                            resultObj["day"].asInt,
                            resultObj["key"].asInt
                        ) {
                            showCallMessage(it)
                            UserManager.sendIMMessage(it, antiSpam = true)
                            loadGuardInfo()
                        }
                    }
                }

                // The page asks for data once it has loaded; answering clears webLoadFailed so a
                // later open only shows the page again.
                override fun onInfoRequested() {
                    webLoadFailed = false
                    GuardJsBridge.returnGuardInfo(wv_view, iGuardYouInfo, youGuardInfo)
                }

            }), "destiny")
        }

        // EXTRA_INFO and EXTRA_CALL_TYPE are cast without null checks, so every launcher must put
        // them, as the companion starters do. A present EXTRA_TOKEN marks this side as the caller,
        // its absence as the callee.
        intent.let {
            mChatUserInfo = it.getSerializableExtra(EXTRA_INFO) as NimUserInfo
            mCallType = it.getSerializableExtra(EXTRA_CALL_TYPE) as CallType
            token = it.getStringExtra(EXTRA_TOKEN)
            mChannelName = it.getStringExtra(EXTRA_CHANNEL) ?: ""
            // The source extra may be missing or null, since the starters accept a nullable
            // source; callSource then stays null.
            it.getSerializableExtra(EXTRA_CALL_SOURCE)?.let { source -> callSource = source as CallSource }
            answerCall = it.getBooleanExtra(EXTRA_ANSWER, false)
            // Falls back to 0 when no user info is cached.
            myUserId = UserManager.getUserInfoOrLoad()?.id?.toInt() ?: 0
        }
    }

    /**
     * Sets only timing and interpolation; the pages arrive later from loadBanners, and onResume
     * and onPause start and stop the auto scroll.
     */
    private fun setupBanner() {
        bannerView.apply {
            setFragmentManager(supportFragmentManager)
            setIntervalMillis(1000)
            setScrollDuration(3000)
            setInterpolatorType(BannerView.InterpolatorType.ACCELERATE_DECELERATE)
        }
    }

    /**
     * The peer; its account is the NIM session id and the id sent to the server as puserId,
     * guardUserId, originatorId or acceptId.
     */
    lateinit var mChatUserInfo: NimUserInfo
    lateinit var mCallType: CallType
    /**
     * Non-null only for the caller; besides the start-up path it decides the originator and
     * acceptor ids in sendCallRecord and loadCallConsumption, and the choice in onHangupClick.
     */
    private var token: String? = null

    /**
     * Empty string when the channel extra is missing.
     */
    private lateinit var mChannelName: String

    // 礼物和文字消息
    private lateinit var mGiftsTextAdapter: TextListAdapter

    // 是否打开扬声器
    private var openSpeakerphone = true

    // 是否打开麦克风
    private var openMicrophone = true

    /**
     * Guard data from loadGuardInfo, with JSON null stored as null; showCallMessage also adds
     * received guard days to youGuardInfo locally.
     */
    var youGuardInfo: JsonObject? = null
    var iGuardYouInfo: JsonObject? = null

    /**
     * Holds only the latest retry timer of loadGuardInfo and is disposed in onDestroy, so the
     * retry loop stops with the screen.
     */
    private var guardDis: Disposable? = null

    private var callSource: CallSource? = null

    /**
     * Fills the profile header and registers the message observer, then picks the start path: an
     * already ended call closes the screen, otherwise token and answerCall select inviting,
     * answering or calling. Banners, guard info, the tariff and the bus subscription follow.
     */
    override fun initListener() {
        // The gender picks both the default avatar, which Glide also uses as placeholder and error
        // image, and the sex icon beside the age.
        val isMale = mChatUserInfo.genderEnum === GenderEnum.MALE
        val userRes =
            if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female

        civUserHead.setImageResource(userRes)
        Glide.with(this)
            .load(mChatUserInfo.avatar)
            .override(300, 300)
            .error(userRes)
            .placeholder(userRes)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(civUserHead)

        tvUserName.text = mChatUserInfo.name

        val sexRes = if (isMale) R.mipmap.icn_male else R.mipmap.icn_female
        tvUserAge.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ResourcesCompat.getDrawable(resources, sexRes, null),
            null,
            null,
            null
        )
        // The age is set only when the extension map has the key; otherwise tvUserAge keeps
        // whatever text it had.
        val extensionMap = mChatUserInfo.extensionMap
        if (extensionMap != null && extensionMap.containsKey("age")) {
            tvUserAge.text = extensionMap["age"].toString()
        }

        mGiftsTextAdapter = TextListAdapter(this)
        rvTextList.adapter = mGiftsTextAdapter

        // 观察消息通知
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(messageObserver, true)

        // A channel equal to CallService's current one while the service has no pending call means
        // this call has already ended; the service is stopped, the screen closes after 500 ms, and
        // the return skips the rest of the set-up, including the bus subscription.
        if (!CallService.hasPendingCall()
            && CallService.mCurrentChannelName == mChannelName
        ) {
            ToastUtils.showShortToast("该通话已结束")
            CallService.stopCallFromActivity(this)
            addDisposable(RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
                finish()
            }))
            return
        }

        val token = token
        // Without a token this side is the callee: before answering it only shows the inviting
        // text; when answering it either rebuilds the views of a running call or asks for a token
        // in joinCallChannel.
        if (token == null) {
            if (!answerCall) {
                // 邀请
                showInvitingText()
            } else {
                // 接听
                if (mCallType == CallType.VIDEO) flLocalView.visibility = View.VISIBLE
                // A pending call means the service still holds this call, for example after
                // minimize closed the screen while the service kept running, so the views are
                // rebuilt instead of starting the call again.
                if (CallService.hasPendingCall()) {
                    initCallViews()
                } else {
                    joinCallChannel()
                }
            }
        } else {
            // With a token this side is the caller and starts the service directly; it passes true
            // here where joinCallChannel passes false for the callee.
            if (mCallType === CallType.VIDEO) {
                flLocalView.visibility = View.VISIBLE
            }
            if (CallService.hasPendingCall()) {
                initCallViews()
            } else {
                CallService.startCall(
                    this,
                    mChatUserInfo,
                    mCallType,
                    token,
                    mChannelName,
                    true, callSource
                )
            }
        }

        loadBanners()
        loadGuardInfo()

        // While the call is still ringing, the tariff area is shown; showConnectedUi hides it once
        // connected.
        if (CallService.callState == ConnectState.WAITING) {
            llDiamondBalance.visibility = View.VISIBLE
            loadCallConsumption()
        }

        // 订阅通话事件
        eventDisposable = RxBus.getInstance().observe().subscribeWithoutActivity({ event ->
            when (event) {
                is RxBus.CallViewInfo -> handleCallEvent(event)
                is RxBus.CallServiceInfo -> handleSwitchVideo(event)
                is RxBus.MessageViewInfo -> handleAnimationEvent(event)
                is RxBus.SystemMessageInfo -> handleSystemMessage(event)
            }
        }, { })
    }

    /**
     * Wires the click handlers; the debounced ones take their interval in milliseconds.
     */
    override fun initData() {
        // 最小化
        ivMinimize.setOnClickListener { onMinimizeClick() }
        civUserHead.setOnClickListener(ShowProfileClickListener(this))

        flLocalView.setOnClickListener { onLocalViewClick() }
        // The tag "now" marks the frame that is full-screen; the remote frame starts in that role,
        // and onLocalViewClick and onRemoteViewClick move it.
        flRemoteView.tag = "now"
        flRemoteView.setOnClickListener { onRemoteViewClick() }
        // 充值
        tvRecharge.setOnClickListener { onRechargeClick() }
        llGift.setOnClickListener { onGiftClick() }
        llRefresh.setOnClickListener { onRefreshWebClick() }
        // 挂断
        ivHangup.setOnClickListener { onHangupClick() }
        ivAnswer.setOnClickListener { onAnswerClick() }
        // 美颜
        tv_beauty.setDebouncedClickListener(500L) {
            llBeautySetting.visibility = View.GONE
            llBeauty.visibility = View.GONE
            DialogHelper.showBeautySettingDialog(this@CallActivity, false, true, null) { }
        }

        // 赠送礼物
        tv_gift_bottom.setDebouncedClickListener(500L) { llGift.callOnClick() }
        // 切换视频通话
        tv_to_video.setDebouncedClickListener(1000L) {
            // 通话时长的秒数
            val callTime = durationTime.text.split(" ").last().split(":").fold(0) { acc, part -> acc * 60 + part.toInt() }
            logD("callTime>>>>$callTime")
            // durationTime reads "通话时长 mm:ss", which is turned into total seconds. "通话时长 00:04"
            // gives 4 and the switch is refused. "通话时长 01:02" gives 62 and it goes on.
            if (callTime < 5) {
                ToastUtils.showShortToast("请勿在刚建立语音通话时立刻切换至视频通话")
                return@setDebouncedClickListener
            }
            // On a missing camera permission the request goes out with REQUEST_CODE_CAMERA, and
            // onRequestPermissionsResult calls switchToVideoCall once it is granted.
            if (!PermissionUtils.checkAndRequestPermissions(
                    this,
                    REQUEST_CODE_CAMERA,
                    "切换至视频通话需要取得摄像头权限才能进行",
                    Manifest.permission.CAMERA
                )
            ) {
                return@setDebouncedClickListener
            }
            switchToVideoCall()
        }
        // 切换摄像头
        tv_facing.setDebouncedClickListener(500L) { }
        // 开关扬声器
        tv_speakerphone.setDebouncedClickListener(500L) {
            LogUtils.error("扬声器 = $openSpeakerphone")
            // The posted action follows the state before the toggle: with the speaker on,
            // CLOSE_SPEAKERPHONE is sent and the flag then flips to false.
            RxBus.getInstance().post(
                RxBus.CallServiceInfo(
                    if (openSpeakerphone) RxBus.CallAction.CLOSE_SPEAKERPHONE
                    else RxBus.CallAction.OPEN_SPEAKERPHONE
                )
            )
            openSpeakerphone = !openSpeakerphone
            updateSpeakerButton()
        }
        // 开关麦克风
        tv_microphone.setDebouncedClickListener(500L) {
            LogUtils.error("麦克风 = $openMicrophone")
            // Same order as the speaker: with the microphone on, CLOSE_MICROPHONE is sent first
            // and openMicrophone then becomes false.
            RxBus.getInstance().post(
                RxBus.CallServiceInfo(
                    if (openMicrophone) RxBus.CallAction.CLOSE_MICROPHONE
                    else RxBus.CallAction.OPEN_MICROPHONE
                )
            )
            openMicrophone = !openMicrophone
            updateMicrophoneButton()
        }

        // Without this callback finished gift animations would stay on screen and the queue would
        // never advance.
        svgaAnim.setCallback(animationViewCallback)
    }

    private var eventDisposable: Disposable? = null
    private var giftDialog: AlertDialog? = null

    /**
     * Unregisters the NIM observer and clears currentChatUserId, which makes late loadGuardInfo
     * replies be ignored. It then stops the bus subscription and the guard retry and destroys the
     * WebView. Nothing here stops the call itself.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogHelper.dismissDialog()

        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(messageObserver, false)

        currentChatUserId = ""
        eventDisposable?.let { if (!it.isDisposed) it.dispose() }
        guardDis?.let { if (!it.isDisposed) it.dispose() }
        wv_view.destroy()
    }

    override fun onPause() {
        super.onPause()
        bannerView.stopAutoScroll()
    }

    /**
     * Success is judged on grantResults[0] alone, and the request code selects what to resume.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        ) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> switchToVideoCall()

                REQUEST_CODE_SWITCH_VIDEO -> RxBus.getInstance().post(RxBus.CallServiceInfo(RxBus.CallAction.SWITCH_VIDEO))

                // Both answer requests resume by clicking answer again, which runs the permission
                // check once more and then the answer flow.
                REQUEST_CODE_RECORD_AUDIO, REQUEST_CODE_CAMERA_AND_AUDIO -> ivAnswer.callOnClick()
            }
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // When a denied permission no longer allows a rationale, one dialog offers the app
            // settings and the loop stops after it.
            for (requestPermission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        requestPermission
                    )
                ) {
                    DialogHelper.showChooseDialog(
                        this,
                        "该操作需要取得对应权限，否则无法进行",
                        "去授权",
                        { PermissionUtils.openAppSettings(this) },
                        "取消"
                    )
                    break
                }
            }
        }
    }

    /**
     * Back acts like the minimize button, so leaving this way needs overlay permission and does
     * not hang up here.
     */
    override fun onBackPressed() {
        ivMinimize.callOnClick()
    }

    /**
     * currentChatUserId is set again on every resume and cleared in onDestroy; loadGuardInfo reads
     * it to ignore replies that arrive after the screen is gone.
     */
    override fun onResume() {
        super.onResume()
        val account = mChatUserInfo.account
        currentChatUserId = account
        LogUtils.error("enter call | nowChatUserId = $account")
        bannerView.startAutoScroll()
    }

    /**
     * Minimizing only closes the activity. Settings.canDrawOverlays gates it, and without that
     * permission the user is offered the system overlay settings instead.
     */
    private fun onMinimizeClick() {
        if (!Settings.canDrawOverlays(this)) {
            DialogHelper.showChooseDialog(
                this,
                "您需要开启悬浮窗权限才能最小化通话页面",
                "去授权",
                { startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) },
                "稍后再说"
            )
            return
        }
        finish()
    }

    // 本地或远程流切换
    private fun onLocalViewClick() {
        if (CallService.callState == ConnectState.WAITING) return
        if (flLocalView.tag == "now") {
            if (flRemoteView.childCount < 1) {
                if (mCallType != CallType.VOICE) {
                    RxBus.getInstance()
                        .post(RxBus.CallServiceInfo(RxBus.CallAction.GET_VIDEO_VIEW))
                }
            }
            return
        }
        if (flRemoteView.childCount < 1) {
            return
        }
        flLocalView.tag = "now"
        flRemoteView.tag = ""
        swapVideoViews()
    }

    /**
     * Mirror of onLocalViewClick for the remote frame, with the two tags set the other way round
     * before the swap.
     */
    private fun onRemoteViewClick() {
        if (CallService.callState == ConnectState.WAITING) return
        if (flRemoteView.tag == "now") {
            if (flRemoteView.childCount < 1) {
                if (mCallType != CallType.VOICE) {
                    RxBus.getInstance()
                        .post(RxBus.CallServiceInfo(RxBus.CallAction.GET_VIDEO_VIEW))
                }
            }
            return
        }
        if (flRemoteView.childCount < 1) {
            return
        }
        flLocalView.tag = ""
        flRemoteView.tag = "now"
        swapVideoViews()
    }

    // 充值
    private fun onRechargeClick() {
        // The top-up dialog's callback queries the available duration again, without a result
        // handler.
        DialogHelper.showTopUpDialog(
            this@CallActivity,
            "开始充值",
            UserManager.getDiamondBalanceText()
        ) { loadUserAvailableCommunication() }
    }

    // 守护页面
    private fun onRefreshWebClick() {
        // Reuses a loaded page that did not fail and pushes fresh guard info into it. Otherwise it
        // shows a loading dialog, which onPageFinished closes, and loads BankLogos.getGuardUrl().
        // The BANNER case in handleAnimationEvent does the same.
        if (wv_view.url != null && !webLoadFailed) {
            GuardJsBridge.returnGuardInfo(wv_view, iGuardYouInfo, youGuardInfo)
            wv_view.visibility = View.VISIBLE
        } else {
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            wv_view.loadUrl(BankLogos.getGuardUrl())
        }
    }

    // 挂断
    private fun onHangupClick() {
        LogUtils.error("CallService.connectState = ${CallService.callState.name}")
        // A callee who has not answered, or whose call is still WAITING, refuses; the caller, or a
        // callee in a connected call, finishes. For example, token null, answerCall true and state
        // WAITING still give refuseCall.
        if (token == null && (!answerCall || CallService.callState == ConnectState.WAITING)) {
            refuseCall()
        } else {
            finishCall()
        }
    }

    // 接听
    private fun onAnswerClick() {
        // Runs in order: the permission check, whose request returns here while
        // onRequestPermissionsResult clicks answer again; a guard against a second pending call;
        // an analytics event; then the server check of who pays and whether time remains.
        when (mCallType) {
            CallType.VOICE -> if (!PermissionUtils.checkAndRequestPermissions(
                    this,
                    REQUEST_CODE_RECORD_AUDIO,
                    "接听语音通话需要取得录音权限才能进行",
                    Manifest.permission.RECORD_AUDIO
                )
            ) return

            CallType.VIDEO -> if (!PermissionUtils.checkAndRequestPermissions(
                    this,
                    REQUEST_CODE_CAMERA_AND_AUDIO,
                    "接听视频通话需要取得录音、摄像头权限才能进行",
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            ) return
        }
        if (CallService.hasPendingCall()) {
            ToastUtils.showShortToast("通话太频繁，请稍后或重启应用后再试")
            return
        }
        AnalyticsUtil.logEvent(
            if (mCallType == CallType.VOICE) AnalyticsEvent.CkAnswerAudio else AnalyticsEvent.CkAnswerVideo
        )
        loadUserAvailableCommunication(true) { userCommunication ->
            val (flag, consumerUserId, isCanNotCall) = when (mCallType) {
                CallType.VOICE -> Triple(
                    userCommunication.voiceFlag,
                    userCommunication.voiceCUserId,
                    userCommunication.voiceAvailable <= 0L
                )
                CallType.VIDEO -> Triple(
                    userCommunication.videoFlag,
                    userCommunication.videoCUserId,
                    userCommunication.videoAvailable <= 0L
                )
            }
            LogUtils.error("对方id = ${mChatUserInfo.account} | 我方id = $myUserId")
            LogUtils.error("flag = $flag | consumerUserId = $consumerUserId | isCanNotCall = $isCanNotCall")
            // 由我方付费且余额不足时，不能接听
            if (isCanNotCall && myUserId == consumerUserId && flag == 0) {
                DialogHelper.showChooseDialog(
                    this,
                    "已无足够钻石进行通话，请先充值",
                    "去充值",
                    {
                        DialogHelper.showTopUpDialog(
                            this, "开始充值", UserManager.getDiamondBalanceText()
                        ) { loadUserAvailableCommunication() }
                    },
                    "稍后再说"
                )
                return@loadUserAvailableCommunication
            }
            // answerCall is set before joining, so a hang-up during the token request finishes the
            // call instead of refusing it, unless the service state is still WAITING.
            answerCall = true
            if (mCallType == CallType.VIDEO) {
                flLocalView.visibility = View.VISIBLE
            }
            svgaLoading.visibility = View.GONE
            joinCallChannel()
            // refuseCall also posts CALL_CLEAR; users whose sex is "W" also post MATCHING_CLEAR.
            RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.CALL_CLEAR))
            if (UserManager.getUserInfoOrLoad()?.sex == "W") {
                RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.MATCHING_CLEAR))
            }
        }
    }

    /**
     * Called only from the parser's success callback; animationViewCallback hides the view again
     * when playback ends.
     */
    private fun showSvgaAnimation(videoItem: SVGAVideoEntity) {
        svgaAnim.apply {
            visibility = View.VISIBLE
            setImageDrawable(SVGADrawable(videoItem))
            startAnimation()
        }
    }

    private fun updateSpeakerButton() {
        val sexRes = if (openSpeakerphone) R.mipmap.icn_speakerphone_on else R.mipmap.icn_speakerphone_off
        tv_speakerphone.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ResourcesCompat.getDrawable(resources, sexRes, null),
            null,
            null
        )
        val textRes = if (openSpeakerphone) "扬声器已开" else "扬声器已关"
        tv_speakerphone.text = textRes
    }

    private fun updateMicrophoneButton() {
        val sexRes = if (openMicrophone) R.mipmap.icn_microphone_on else R.mipmap.icn_microphone_off
        tv_microphone.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ResourcesCompat.getDrawable(resources, sexRes, null),
            null,
            null
        )
        val textRes = if (openMicrophone) "麦克风已开" else "麦克风已关"
        tv_microphone.text = textRes
    }

    // 礼物
    private fun onGiftClick() {
        // Keeps the dialog in giftDialog so loadUserDiamondInfo can update its balance text; the
        // seventh callback argument is not used.
        giftDialog = DialogHelper.createGiftDialog(
            this,
            UserManager.getDiamondBalanceText(),
            null
        ) { id, imageUrl, animationUrl, name, price, dialog, _, isSpecial ->
            sendGift(
                id,
                imageUrl,
                animationUrl,
                name,
                price,
                dialog,
                isSpecial
            )
        }
    }

    // 发送礼物
    private fun sendGift(
        giftId: String, imageUrl: String, animationUrl: String, giftName: String,
        price: String, dialog: AlertDialog, isSpecial: Boolean
    ) {
        // Both result handlers close this loading dialog; the gift dialog itself is closed only on
        // success. Without an API service no request is sent.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        AnalyticsUtil.logEvent(AnalyticsEvent.SendGiftBegin, price)

        val apiService = ApiClient.getApiService(this)
        if (apiService != null) {
            // One gift per request, with the peer's account sent as puserId.
            val params = JsonObject().apply {
                addProperty("availableDurationFlag", "1")
                addProperty("giftCount", 1)
                addProperty("giftId", giftId)
                addProperty("puserId", mChatUserInfo.account)
                addProperty("source", "OTHER")
            }

            // 创建网络请求
            val observable = apiService.sendGift(params)

            // 执行请求并处理结果
            observable?.subscribeObserverWithActivity(
                this,
                object : NetworkObserver(activity = this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        DialogHelper.dismissLoadingDialog()
                        // Two server codes get their own handling. 30001037 reloads the balance
                        // shown in the gift dialog before the toast. 30001050 opens a prompt whose
                        // second button opens the guard page through llRefresh. Any other code is
                        // only toasted.
                        when (errorCode) {
                            "30001037" -> {
                                loadUserDiamondInfo()
                                ToastUtils.showShortToast(errorMsg)
                            }
                            "30001050" -> {
                                DialogHelper.showBigPrompt(
                                    this@CallActivity,
                                    "温馨提示",
                                    null,
                                    errorMsg + "\n",
                                    "关闭",
                                    null,
                                    "申请",
                                    { llRefresh.callOnClick() },
                                    false
                                )
                            }
                            else -> ToastUtils.showShortToast(errorMsg)
                        }
                    }

                    // accountInfoDTO is read from every reply, availableDuration only while the
                    // service has a pending call.
                    override fun onJsonObject(data: JsonObject) {
                        dialog.dismiss()
                        val accountInfo = data.get("accountInfoDTO").asJsonObject
                        UserManager.updateUserInfoFromJson(accountInfo)
                        if (CallService.hasPendingCall()) {
                            val availableDuration = data.get("availableDuration").asJsonObject
                            UserManager.updateCommunicationFromJson(availableDuration)
                        }

                        DialogHelper.dismissLoadingDialog()
                        // The gift goes out as a text message whose content holds the animation
                        // URL after a marker; showCallMessage recognizes it by that prefix and
                        // reads gift_name from the remote extension.
                        val giftMessage = MessageBuilder.createTextMessage(
                            mChatUserInfo.account,
                            SessionTypeEnum.P2P,
                            "<[message_gift]> $animationUrl"
                        )
                        giftMessage.remoteExtension = mapOf(
                            "msg_type" to "msg_type_gift",
                            "gift_image" to imageUrl,
                            "gift_name" to giftName,
                            "gift_special" to isSpecial
                        )
                        giftMessage.status = MsgStatusEnum.success

                        // The gift is posted to bus listeners as a CallReturnInfo, then shown
                        // locally, queued for animation and sent over NIM; the local display does
                        // not wait for the send.
                        RxBus.getInstance().post(
                            RxBus.CallReturnInfo(
                                mCallType,
                                CallService.callState,
                                mChatUserInfo,
                                message = giftMessage
                            )
                        )
                        showCallMessage(giftMessage)

                        animationQueue.add(URL(animationUrl))
                        playNextAnimation()
                        UserManager.sendIMMessage(giftMessage, antiSpam = true, onSuccess = { })
                        // Prices of at least 10 000 schedule a second playNextAnimation after 500
                        // ms, and a price that does not parse counts as 0. For example, "12000"
                        // schedules it and "980" does not.
                        if ((price.toLongOrNull() ?: 0L) >= 10_000L) {
                            RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
                                playNextAnimation()
                            })
                        }
                        // 送礼完成
                        AnalyticsUtil.logEvent(AnalyticsEvent.SendGiftSuccess, price)
                    }
                }
            )
        }
    }

    // 结算通话
    private fun sendCallRecord(
        callTime: Long,
        closeSelf: Boolean = false,
        turnToVideo: Boolean = false
    ) {
        // Settles the call with the server. Originator and acceptor follow the token rule, so with
        // a token this user is the originator, and otherwise the peer is. closeSelf closes the
        // screen on success; turnToVideo sends the reply on to sendSwitchCallFrom, and only in
        // that mode are failures toasted.
        val apiService = ApiClient.getApiService(DestinyApplication.getInstance(), false)
        val observable = apiService?.audioAndVideoSettlement(JsonObject().apply {
            addProperty(
                "originatorId",
                if (token != null) myUserId.toString() else mChatUserInfo.account
            )
            addProperty(
                "acceptId",
                if (token != null) mChatUserInfo.account else myUserId.toString()
            )
            // The type follows CallService.callType, not mCallType.
            addProperty(
                "type",
                when (CallService.callType) {
                    CallType.VOICE -> "VOI"
                    CallType.VIDEO -> "VID"
                }
            )
            // manMadeTime is sent only when the SDK reports ready, while videoEndTimeStamp always
            // gets callTime; the callers in this class pass System.currentTimeMillis().
            if (DestinyApplication.isSdkReady())
                addProperty("manMadeTime", callTime)
            addProperty("videoEndTimeStamp", callTime)
            addProperty("availableDurationFlag", "1")
            addProperty("lastMinuteFlag", if (CallService.lastMinuteWarned) 1 else 0)
            addProperty("turnToVideoFlag", if (turnToVideo) 1 else 0)
            addProperty("balanceFlag", 0)
        })
        if (observable != null) {
            observable.subscribeObserver(object : NetworkObserver() {
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    if (turnToVideo) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }
                }

                override fun onJsonObject(data: JsonObject) {
                    if (closeSelf) finish()
                    if (!turnToVideo) return
                    DialogHelper.dismissLoadingDialog()
                    // For the switch, isCanNotCall means no video time is left and this user pays.
                    // For example, videoAvailable 0 with videoCUserId equal to myUserId blocks the
                    // switch only when videoFlag is 0, because sendSwitchCallFrom checks the flag
                    // first.
                    val communication = Gson().fromJson(data, UserAvailableCommunication::class.java)
                    sendSwitchCallFrom(
                        communication.videoFlag,
                        communication.videoAvailable <= 0L && myUserId == communication.videoCUserId,
                        communication.videoCUserId
                    )
                }
            })
        } else if (turnToVideo) {
            // Without an API service only a video switch retries, every 2 s through the same path;
            // a plain settlement is not retried.
            RxTimers.startCountdown(2, onFinish = {
                sendCallRecord(callTime, turnToVideo = true)
            })
        }
    }

    // Settles the call again from a retry timer; true also asks for the switch to video.
    fun requestCallCharge(callTime: Long, turnToVideo: Boolean = false) = sendCallRecord(callTime, turnToVideo = turnToVideo)

    // 取消通话
    private fun cancelCall() {
        // Tells the server by channel name that the channel is destroyed; finishCall calls this
        // only while the state is WAITING.
        val apiService = ApiClient.getApiService(DestinyApplication.getInstance(), false)
        val observable = apiService?.channelDestructionNotification(JsonObject().apply {
            addProperty("channelName", mChannelName)
        })
        if (observable != null) {
            observable.subscribeObserver(object : NetworkObserver() {
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    // Retries when the request did not reach the server, and every 2 s when no API
                    // service is available. An error that the server answers is not retried.
                    if (errorCode == NetErrorCode.LINK_FAILED.code || errorCode == NetErrorCode.LINK_TIMEOUT.code) RxTimers.startCountdown(1, onFinish = {
                        cancelCall()
                    })
                }
            })
        } else {
            RxTimers.startCountdown(2, onFinish = {
                cancelCall()
            })
        }
    }

    // 结束通话
    private fun finishCall() {
        // The service is stopped first, and the states below are read after that call. FINISHED
        // leads to a settlement; WAITING is reported as CANCELED both to the call timer and to the
        // bus.
        CallService.stopCallFromActivity(this)
        if (CallService.callState == ConnectState.FINISHED) {
            sendCallRecord(System.currentTimeMillis())
        }
        val isWaiting = CallService.callState == ConnectState.WAITING
        UserManager.startCallTimer(
            this,
            mChatUserInfo,
            System.currentTimeMillis(),
            mCallType,
            if (isWaiting) ConnectState.CANCELED else CallService.callState
        )
        // When CallService reports the activity as not visible, the screen closes at once, without
        // the cancel request, toast or bus post.
        if (!CallService.activityVisible) {
            finish()
            return
        }
        if (isWaiting) {
            cancelCall()
        }
        ToastUtils.showShortToast("已${if (isWaiting) "取消" else "结束"}通话")
        // The part after the first space of durationTime is sent with the result, which expects
        // the "通话时长 mm:ss" text set by CALL_DURATION.
        RxBus.getInstance().post(
            RxBus.CallReturnInfo(
                mCallType,
                if (isWaiting) ConnectState.CANCELED else CallService.callState,
                mChatUserInfo,
                durationTime.text.split(" ")[1]
            )
        )
        // The screen closes 500 ms after the toast is shown.
        RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
            finish()
        })
    }

    // 拒绝来电
    private fun refuseCall() {
        AnalyticsUtil.logEvent(
            if (mCallType == CallType.VOICE) AnalyticsEvent.CkRefuseAudio else AnalyticsEvent.CkRefuseVideo
        )
        // The refusal is a text message with a marker and the channel name. Its config turns off
        // history, persistence, roaming and unread count, so it goes out as a signal, not as a
        // chat entry.
        val refuseMessage = MessageBuilder.createTextMessage(
            mChatUserInfo.account,
            SessionTypeEnum.P2P,
            "<[call_refuse]> $mChannelName"
        )
        refuseMessage.remoteExtension = mapOf("msg_type" to "msg_type_call")
        val config = CustomMessageConfig()
        config.enableHistory = false
        config.enablePersist = false
        config.enableRoaming = false
        config.enableUnreadCount = false
        refuseMessage.config = config
        UserManager.sendIMMessage(refuseMessage, antiSpam = true, onSuccess = { })
        RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.CALL_CLEAR))
        // Records a REFUSED entry through the call timer before stopping the service and closing.
        UserManager.startCallTimer(
            this,
            mChatUserInfo,
            System.currentTimeMillis(),
            mCallType,
            ConnectState.REFUSED
        )
        CallService.stopCallFromActivity(this)
        finish()
    }

    // 查询双方的可通话信息
    fun loadUserAvailableCommunication(
        isAnswer: Boolean = false,
        onResult: ((UserAvailableCommunication) -> Unit)? = null
    ) {
        // isAnswer is sent as "1" or "0" and also decides whether failures are toasted. Gson maps
        // a successful reply to UserAvailableCommunication, which is handed to onResult when one
        // is given.
        val apiService = ApiClient.getApiService(DestinyApplication.getInstance())
        val observable = apiService?.getAvailableDuration(JsonObject().apply {
            addProperty("puserId", mChatUserInfo.account)
            addProperty("isAnswer", if (isAnswer) "1" else "0")
        })
        observable?.subscribeObserver(object : NetworkObserver() {
            override fun onRequestFailed(
                errorCode: String,
                errorMsg: String,
                error: Throwable
            ) {
                if (isAnswer) ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                onResult?.invoke(Gson().fromJson(data, UserAvailableCommunication::class.java))
            }
        })
    }

    // 动画处理
    private fun playNextAnimation() {
        // 正在播放时，等当前动画结束再播放
        if (svgaAnim.isAnimating || animationLoading) {
            return
        }

        // An empty queue ends the chain. Otherwise one URL is decoded; on success it is shown and
        // the finish callback calls back here, and on error it moves on to the next URL, so the
        // queue drains one item at a time.
        val animUrl = animationQueue.removeFirstOrNull() ?: return

        animationLoading = true
        SVGAParser(this).decodeFromURL(animUrl, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                animationLoading = false
                showSvgaAnimation(videoItem)
            }

            override fun onError() {
                animationLoading = false
                playNextAnimation()
            }
        })
    }

    /**
     * 显示收发的礼物与守护消息
     */
    fun showCallMessage(message: IMMessage) {
        // Messages without a remote extension are ignored. For each of the three markers the
        // sender picks the wording: from the peer it reads as received, from this user as sent,
        // and from anyone else the message is dropped. Any other content is dropped too.
        val remoteExtension = message.remoteExtension ?: return
        val msg: String
        if (message.content.startsWith("<[message_gift]>")) {
            val fromAccount = message.fromAccount
            msg = if (fromAccount == mChatUserInfo.account) {
                "收到礼物【${remoteExtension["gift_name"]}】"
            } else {
                if (fromAccount != myUserId.toString()) return
                "送出礼物【${remoteExtension["gift_name"]}】"
            }
        } else if (message.content.startsWith("<[guard_invite]>")) {
            val fromAccount = message.fromAccount
            msg = if (fromAccount == mChatUserInfo.account) {
                "对方邀请您守护${remoteExtension["guard_day"]}天"
            } else {
                if (fromAccount != myUserId.toString()) return
                "您邀请对方守护${remoteExtension["guard_day"]}天"
            }
        } else {
            if (!message.content.startsWith("<[guard_conduct]>")) return
            val fromAccount = message.fromAccount
            if (fromAccount == mChatUserInfo.account) {
                // guard_day must be an Int in the extension. It is added to youGuardInfo's
                // guardTotalDay, or a new object starts with it as the total; a total of 30 plus 7
                // gives 37.
                val guardDay = remoteExtension["guard_day"] as Int
                // 累加对方守护我方的天数
                youGuardInfo?.let {
                    it.addProperty("guardTotalDay", it.get("guardTotalDay").asInt + guardDay)
                } ?: run {
                    youGuardInfo = JsonObject().apply {
                        addProperty("guardDay", 0)
                        addProperty("guardTotalDay", guardDay)
                    }
                }
                msg = "收到守护${guardDay}天"
            } else {
                if (fromAccount != myUserId.toString()) return
                msg = "送出守护${remoteExtension["guard_day"]}天"
            }
        }

        // Appends the line and scrolls to the position equal to the count, one past the last
        // index, then refreshes the last row.
        mGiftsTextAdapter.addItem(msg)
        rvTextList.smoothScrollToPosition(mGiftsTextAdapter.itemCount)
        mGiftsTextAdapter.notifyItemChanged(mGiftsTextAdapter.itemCount - 1)
    }

    // 接听后加入频道
    private fun joinCallChannel() {
        // The callee asks the server for a token for this channel and then starts the service with
        // it.
        tv_time.text = "加载中..."
        val apiService = ApiClient.getApiService(this)
        val observable = apiService?.getAudioVideoToken(JsonObject().apply {
            addProperty("channelName", mChannelName)
        })
        // Without an API service the callee goes back to the ringing look.
        if (observable != null) {
            observable.subscribeObserverWithActivity(
                this,
                object : NetworkObserver(activity = this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                        // Code 30001046 closes the screen; other failures restore the inviting
                        // text so that answering can be tried again.
                        if (errorCode == "30001046") {
                            finish()
                            return
                        }
                        showInvitingText()
                    }

                    override fun onJsonObject(data: JsonObject) {
                        LogUtils.error("受邀者加入频道操作 = $data")
                        tv_time.text = "连接中..."
                        // Match calls also send the peer a signal message holding the channel name
                        // and EXTRA_OTHER_TOKEN, empty when absent, with the same no-history
                        // config as refuseCall.
                        if (callSource === CallSource.MATCH) {
                            val matchingMessage = MessageBuilder.createTextMessage(
                                mChatUserInfo.account,
                                SessionTypeEnum.P2P,
                                "<[call_matching]> W $mChannelName ${intent.getStringExtra(EXTRA_OTHER_TOKEN) ?: ""}"
                            )
                            matchingMessage.remoteExtension = mapOf("msg_type" to "msg_type_matching")
                            val config = CustomMessageConfig()
                            config.enableHistory = false
                            config.enablePersist = false
                            config.enableRoaming = false
                            config.enableUnreadCount = false
                            matchingMessage.config = config
                            UserManager.sendIMMessage(matchingMessage, antiSpam = true, onComplete = { })
                        }

                        CallService.startCall(
                            this@CallActivity,
                            mChatUserInfo,
                            mCallType,
                            data["resultToken"].asString,
                            mChannelName,
                            false, callSource
                        )
                    }
                }
            )
        } else {
            showInvitingText()
        }
    }

    /**
     * Settles the voice part first with turnToVideo set; the reply leads to sendSwitchCallFrom,
     * which sends the switch message. sendCallRecord's handlers close this loading dialog.
     */
    fun switchToVideoCall() {
        DialogHelper.showLoadingDialog(this@CallActivity, "切换中...", true)
        sendCallRecord(System.currentTimeMillis(), turnToVideo = true)
    }

    /**
     * Swaps z order and layout params of the two frames and of their first children, so each frame
     * takes the other's size and place. Both frames must hold a child, and the click handlers call
     * this only when flRemoteView has one.
     */
    private fun swapVideoViews() {
        // 交换视图的 z 顺序
        val tempZ = flLocalView.z
        flLocalView.z = flRemoteView.z
        flRemoteView.z = tempZ

        // 交换布局参数
        val tempLayoutParams = flLocalView.layoutParams
        flLocalView.layoutParams = flRemoteView.layoutParams
        flRemoteView.layoutParams = tempLayoutParams

        // 同步交换子视图的布局参数
        val tempLayoutParams1 = flLocalView.getChildAt(0).layoutParams
        flLocalView.getChildAt(0).layoutParams = flRemoteView.getChildAt(0).layoutParams
        flRemoteView.getChildAt(0).layoutParams = tempLayoutParams1
        // 重新设置圆角裁剪
        flLocalView.outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0, 0, view.width, view.height,
                        dpIntToPx(10).toFloat()
                    )
                }
            }
        // The local frame's clipping flips and the remote one takes the opposite, so exactly one
        // frame is rounded: starting with local true, one swap leaves local false and remote true.
        flLocalView.clipToOutline = !flLocalView.clipToOutline
        flRemoteView.outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0, 0, view.width, view.height,
                        dpIntToPx(10).toFloat()
                    )
                }
            }
        flRemoteView.clipToOutline = !flLocalView.clipToOutline
    }

    /**
     * CANCEL and TIMEOUT also disable hang-up and answer, so no click can start another action
     * while the screen closes; the other listed end events only close after 500 ms.
     */
    private fun handleCallEvent(info: RxBus.CallViewInfo) {
        when (info.messageType) {
            RxBus.CallEventType.LOCAL_VIDEO -> runOnUiThread {
                LogUtils.error("取得我方视图")
                flLocalView.apply {
                    removeAllViews()
                    addView(
                        info.videoView, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }

            RxBus.CallEventType.REMOTE_VIDEO -> runOnUiThread {
                LogUtils.error("取得远方视图")
                flRemoteView.apply {
                    removeAllViews()
                    addView(
                        info.videoView, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }

            RxBus.CallEventType.CALL_DURATION -> {
                durationTime.visibility = View.VISIBLE
                tv_time.visibility = View.GONE
                // This text feeds the duration parsing in the video switch and in finishCall, so
                // its "label space mm:ss" form has to stay.
                durationTime.text = "通话时长 ${info.durationTime}"
            }

            RxBus.CallEventType.JOINED -> {
                showConnectedUi()
            }

            RxBus.CallEventType.CANCEL -> {
                ivHangup.isClickable = false
                ivAnswer.isClickable = false
                RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
                    finish()
                })
            }

            RxBus.CallEventType.QUIT,
            RxBus.CallEventType.CONNECT_BANNED,
            RxBus.CallEventType.NOT_ANSWER,
            RxBus.CallEventType.BE_REFUSED,
            RxBus.CallEventType.BE_BUSYNESS,
            RxBus.CallEventType.ARREARAGE_HANGUP -> {
                RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
                    finish()
                })
            }

            RxBus.CallEventType.TIMEOUT -> {
                ivHangup.isClickable = false
                ivAnswer.isClickable = false
                ToastUtils.showLongToast("接听超时，页面关闭中")
                RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS, onFinish = {
                    finish()
                })
            }

            else -> {}
        }
    }

    /**
     * For video, the video views are requested just before the next draw, once layout has run; the
     * listener removes itself, so it fires once. The connected UI is shown unless the call is
     * still ringing, and then the JOINED event shows it later.
     */
    private fun initCallViews() {
        if (mCallType == CallType.VIDEO) {
            flRemoteView.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        flRemoteView.viewTreeObserver
                            .removeOnPreDrawListener(this)
                        RxBus.getInstance().post(
                            RxBus.CallServiceInfo(RxBus.CallAction.GET_VIDEO_VIEW)
                        )
                        return true
                    }
                })
        }
        if (CallService.callState == ConnectState.WAITING) return
        showConnectedUi()
    }

    /**
     * Switches from the ringing layout to the in-call one: the city from the extension map, the
     * gift and guard buttons, and no recharge or tariff. Video hides the profile header, while
     * voice shows the switch-to-video button. Speaker and microphone states come from CallService
     * when it has them; null keeps the local values.
     */
    private fun showConnectedUi() {
        // 城市
        val extensionMap = mChatUserInfo.extensionMap
        if (extensionMap != null) {
            if (extensionMap.containsKey("city")
                && extensionMap["city"].toString().isNotEmpty()
            ) {
                tvUserCity.text = extensionMap["city"].toString()
                tvUserCity.visibility = View.VISIBLE
            } else {
                tvUserCity.visibility = View.GONE
            }
        }
        bannerView.visibility = View.VISIBLE

        rvTextList.visibility = View.VISIBLE
        tvRecharge.visibility = View.INVISIBLE
        llGift.visibility = View.VISIBLE
        llRefresh.visibility = View.VISIBLE
        llDiamondBalance.visibility = View.GONE
        tvDiamondBalance.visibility = View.GONE

        when (mCallType) {
            CallType.VOICE -> tv_to_video.visibility = View.VISIBLE
            CallType.VIDEO -> {
                civUserHead.visibility = View.GONE
                tvUserName.visibility = View.GONE
                tvUserAge.visibility = View.GONE
                // Users whose sex is "W" get the beauty button, all others the bottom gift button.
                if (UserManager.getUserInfoOrLoad()?.sex == "W") {
                    tv_beauty.visibility = View.VISIBLE
                } else {
                    tv_gift_bottom.visibility = View.VISIBLE
                }
                tv_facing.visibility = View.VISIBLE
            }
        }

        tv_speakerphone.visibility = View.VISIBLE
        tv_microphone.visibility = View.VISIBLE

        CallService.isSpeakerphoneOn?.let {
            LogUtils.error("isOpenSpeakerphone = $it")
            openSpeakerphone = it
            updateSpeakerButton()
        }
        CallService.isMicrophoneOn?.let {
            LogUtils.error("isOpenMicrophone = $it")
            openMicrophone = it
            updateMicrophoneButton()
        }
    }

    // 通知对方切换至视频通话
    fun sendSwitchCallFrom(videoFlag: Int, isCanNotCall: Boolean, consumerUserId: Int) {
        // videoFlag 2 stops with a dialog; other non-zero flags skip the balance check; flag 0
        // stops only when isCanNotCall is true. The message carries whether the flag is 1, this
        // user's id and the payer id: flag 1, myUserId 12 and payer 34 give "<[call_switch]> true
        // 12 34".
        if (videoFlag != 0) {
            if (videoFlag == 2) {
                DialogHelper.showCancelAccountDialog(this, "对方已关闭视频通话功能")
                return
            }
        } else if (isCanNotCall) {
            DialogHelper.showChooseDialog(
                this, "剩余钻石并不足以进行视频通话，请先充值", "去充值",
                {
                    DialogHelper.showTopUpDialog(
                        this, "开始充值", UserManager.getDiamondBalanceText()
                    ) { loadUserAvailableCommunication() }
                },
                "稍后再说"
            )
            return
        }
        val switchMessage = MessageBuilder.createTextMessage(
            mChatUserInfo.account, SessionTypeEnum.P2P,
            "<[call_switch]> ${videoFlag == 1} $myUserId $consumerUserId"
        )
        switchMessage.remoteExtension = mapOf("msg_type" to "msg_type_call")
        val config = CustomMessageConfig()
        config.enableHistory = false
        config.enablePersist = false
        config.enableRoaming = false
        config.enableUnreadCount = false
        switchMessage.config = config
        // On send success this side switches too, with itself as the initiator and the same payer.
        UserManager.sendIMMessage(switchMessage, antiSpam = true, onSuccess = SwitchVideoAction(videoFlag, this, consumerUserId, switchMessage))
    }

    private fun handleSwitchVideo(event: RxBus.CallServiceInfo) {
        // Reacts only to SWITCH_VIDEO and sets up the video layout at once. Without camera
        // permission a dialog follows: granting posts SWITCH_VIDEO again through
        // onRequestPermissionsResult, and refusing hangs up.
        if (event.messageType !== RxBus.CallAction.SWITCH_VIDEO) {
            return
        }
        // From here on mCallType is VIDEO, which later changes the text of showInvitingText, the
        // frame clicks and the call type finishCall posts.
        mCallType = CallType.VIDEO
        civUserHead.visibility = View.GONE
        tvUserName.visibility = View.GONE
        tvUserAge.visibility = View.GONE
        flLocalView.visibility = View.VISIBLE
        (if (UserManager.getUserInfoOrLoad()?.sex == "W") tv_beauty else tv_gift_bottom).visibility = View.VISIBLE
        tv_to_video.visibility = View.GONE
        tv_facing.visibility = View.VISIBLE

        // 收到消息并进行权限判断
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            DialogHelper.showChooseDialog(
                this,
                "对方切换通话至视频通话，此时需要相机权限才能进行",
                "去授权",
                {
                    PermissionUtils.checkAndRequestPermissions(
                        this,
                        REQUEST_CODE_SWITCH_VIDEO, null,
                        Manifest.permission.CAMERA
                    )
                },
                "拒绝并挂断",
                { finishCall() }
            )
        }
    }

    private fun handleAnimationEvent(event: RxBus.MessageViewInfo) {
        when (event.messageType) {
            // Received animations share the queue with locally sent gifts, so they play one after
            // another.
            RxBus.MessageViewType.ANIMATION -> {
                animationQueue.add(URL(event.animationUrl))
                playNextAnimation()
            }

            RxBus.MessageViewType.BANNER -> {
                // Opens the guard page the same way as onRefreshWebClick.
                if (wv_view.url != null && !webLoadFailed) {
                    GuardJsBridge.returnGuardInfo(wv_view, iGuardYouInfo, youGuardInfo)
                    wv_view.visibility = View.VISIBLE
                } else {
                    DialogHelper.showLoadingDialog(this, "加载中...", true)
                    wv_view.loadUrl(BankLogos.getGuardUrl())
                }
            }

            else -> {}
        }
    }

    private fun handleSystemMessage(event: RxBus.SystemMessageInfo) {
        val jsonObject = event.message ?: return
        when (event.type) {
            RxBus.SystemMessageType2.SYSTEM -> {
                // Only system messages titled "发放通知" cause the available duration to be queried
                // again.
                if (jsonObject["messageTitle"].asString == "发放通知") {
                    loadUserAvailableCommunication()
                }
            }

            else -> {}
        }
    }

    private fun showInvitingText() {
        // Also used when joining fails, which brings the callee back to the ringing look.
        tv_time.text = "邀请您${
            when (mCallType) {
                CallType.VOICE -> "语音"
                CallType.VIDEO -> "视频"
            }
        }通话..."
        svgaLoading.visibility = View.VISIBLE
    }

    // 查询通话资费
    fun loadCallConsumption() {
        // Runs while ringing. A failure, or a missing API service, retries after 1 s, but only
        // while the state is still WAITING, and addDisposable ties these timers to the activity.
        val apiService = ApiClient.getApiService(this)
        val observable = apiService?.queryCallConsumptionDetails(JsonObject().apply {
            addProperty(
                "originatorId",
                if (token != null) myUserId.toString() else mChatUserInfo.account
            )
            addProperty(
                "acceptId",
                if (token != null) mChatUserInfo.account else myUserId.toString()
            )
            addProperty("source", callSource?.name)
        })
        if (observable != null) {
            observable.subscribeObserverWithActivity(
                this,
                object : NetworkObserver(activity = this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        addDisposable(RxTimers.startCountdown(1, onFinish = {
                            if (CallService.callState == ConnectState.WAITING) {
                                loadCallConsumption()
                            }
                        }))
                    }

                    override fun onJsonObject(data: JsonObject) {
                        val consumption =
                            data.get("callConsumptionDetailsDTO").asJsonObject
                        val spannableStringBuilder = SpannableStringBuilder()
                        val free = "免费"
                        val amount: String
                        when (mCallType) {
                            CallType.VOICE -> {
                                // Whoever pays picks the line: the payer sees diamonds per minute,
                                // the other side coins per minute, and an amount of "0" shows the
                                // free text.
                                if (myUserId == consumption.get("audioCUserId").asInt) {
                                    amount = consumption.get("audioConsumptionDiamonds").asString
                                    spannableStringBuilder.append(
                                        "语音聊天：" + if (amount != "0") "${amount}钻石/分钟" else free
                                    )
                                } else {
                                    amount = consumption.get("audioGoldCoinIncome").asString
                                    spannableStringBuilder.append(
                                        "语音聊天：" + if (amount != "0") "${amount}金币/分钟" else free
                                    )
                                }
                            }
                            CallType.VIDEO -> {
                                if (myUserId == consumption.get("videoCUserId").asInt) {
                                    amount = consumption.get("videoConsumptionDiamonds").asString
                                    spannableStringBuilder.append(
                                        "视频聊天：" + if (amount != "0") "${amount}钻石/分钟" else free
                                    )
                                } else {
                                    amount = consumption.get("videoGoldCoinIncome").asString
                                    spannableStringBuilder.append(
                                        "视频聊天：" + if (amount != "0") "${amount}金币/分钟" else free
                                    )
                                }
                            }
                        }

                        // 高亮前缀之后的金额及单位的前两个字
                        spannableStringBuilder.setSpan(
                            ForegroundColorSpan(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.color_ffeed59e,
                                    null
                                )
                            ),
                            5,
                            (if (amount == "0") 0 else amount.length) + 7,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The span starts after the five-character prefix. "语音聊天：30钻石/分钟" is
                        // coloured from 5 to 9, which covers "30钻石"; for "0" the end is 7, which
                        // covers "免费".
                        tvDiamondBalance.text = spannableStringBuilder
                        tvDiamondBalance.visibility = View.VISIBLE
                    }
                }
            )
        } else {
            addDisposable(RxTimers.startCountdown(1, onFinish = {
                if (CallService.callState == ConnectState.WAITING) {
                    loadCallConsumption()
                }
            }))
        }
    }

    // 刷新账户余额
    private fun loadUserDiamondInfo() {
        // Reloads the cached account from the balance reply and rewrites tv_diamond in the open
        // gift dialog, if there is one; it is used after the gift error 30001037.
        val apiService = ApiClient.getApiService(this)
        // 创建网络请求
        val observable = apiService?.getUserAccountBalance()
        observable?.subscribeObserverWithActivity(
            this,
            object : NetworkObserver(activity = this) {
                override fun onJsonObject(data: JsonObject) {
                    UserManager.updateUserInfoFromJson(data)
                    giftDialog?.findViewById<TextView>(R.id.tv_diamond)?.apply {
                        text = UserManager.getDiamondBalanceText()
                    }
                }
            }
        )
    }

    fun loadGuardInfo() {
        // Retries every second after a failure, or when there is no API service, and keeps only
        // the newest timer in guardDis so that onDestroy can stop it.
        val apiService = ApiClient.getApiService(this, false)
        // 创建网络请求
        val observable = apiService?.getGuardSelect(JsonObject().apply {
            addProperty("guardUserId", mChatUserInfo.account)
        })
        if (observable != null) {
            observable.subscribeObserverWithActivity(
                this,
                object : NetworkObserver(activity = this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        guardDis = RxTimers.startCountdown(1, onFinish = {
                            loadGuardInfo()
                        })
                    }

                    override fun onJsonObject(data: JsonObject) {
                        // A reply that arrives after currentChatUserId was cleared is ignored;
                        // otherwise each side's info is stored, with JSON null kept as null.
                        if (currentChatUserId == "") {
                            return
                        }

                        this@CallActivity.youGuardInfo =
                            if (data["youGuardI"].isJsonNull) null else data["youGuardI"].asJsonObject
                        this@CallActivity.iGuardYouInfo =
                            if (data["iGuardYou"].isJsonNull) null else data["iGuardYou"].asJsonObject
                    }
                }
            )
        } else {
            guardDis = RxTimers.startCountdown(1, onFinish = {
                loadGuardInfo()
            })
        }
    }

    private fun loadBanners() {
        // Requests video banners for the user's sex ("M" when unknown), the app version and the
        // channel, and retries every second until a request succeeds.
        val apiService = ApiClient.getApiService(this)
        val observable = apiService?.getBanner(JsonObject().apply {
            addProperty("type", "video")
            addProperty("sex", UserManager.getUserInfoOrLoad()?.sex ?: "M")
            addProperty("version", DestinyApplication.getVersionName())
            addProperty("channel", DestinyApplication.getChannelName())
        })
        if (observable != null) {
            observable.subscribeObserverWithActivity(this, object : NetworkObserver(activity = this) {
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    addDisposable(RxTimers.startCountdown(1, onFinish = {
                        loadBanners()
                    }))
                }

                override fun onJsonArray(data: JsonArray) {
                    // An empty list leaves the banner as it is; more than one item turns on
                    // looping.
                    if (data.size() == 0) return
                    bannerView.apply {
                        setUrls(
                            data.map {
                                Pair(
                                    it.asJsonObject.get("iconPath").asString,
                                    it.asJsonObject.get("url").asString
                                )
                            }
                        )
                        setInitialItem(0)
                        setLoop(data.size() > 1)
                        startAutoScroll()
                    }
                }
            })
        } else {
            addDisposable(RxTimers.startCountdown(1, onFinish = {
                loadBanners()
            }))
        }
    }

    /**
     * Travels as an intent extra and selects the voice or video branch; each when over it lists
     * both values.
     */
    enum class CallType {
        VOICE,
        VIDEO
    }

    /**
     * Only MATCH changes behaviour here, through the matching message in joinCallChannel; the name
     * is also sent as source in loadCallConsumption.
     */
    enum class CallSource {
        MATCH,
        RECOMMEND,
        HARASS
    }

    /**
     * callState values come from CallService, with WAITING meaning the call still rings; CANCELED
     * and REFUSED are produced here for the call timer and the bus.
     */
    enum class ConnectState {
        FINISHED,
        WAITING,
        CANCELED,
        REFUSED,
        BUSYNESS
    }

    companion object {

        const val EXTRA_CALL_TYPE: String = "call_type"
        const val EXTRA_INFO: String = "info"
        const val EXTRA_TOKEN: String = "token"
        const val EXTRA_CHANNEL: String = "channel"
        const val EXTRA_ANSWER: String = "answer"
        const val EXTRA_CALL_SOURCE: String = "call_source"
        const val EXTRA_OTHER_TOKEN: String = "other_token"

        /**
         * Peer account of the open call screen; every starter and onResume set it and onDestroy
         * clears it, and loadGuardInfo treats an empty value as a closed screen.
         */
        var currentChatUserId = ""

        /** The banner list again (its retry timer). */
        fun reconnectCallFromTimer(activity: CallActivity) = activity.loadBanners()

        fun startIncomingCall(
            service: Service,
            userInfo: NimUserInfo,
            callType: CallType,
            channelName: String,
            callSource: CallSource?,
            answerCall: Boolean,
            otherToken: String = ""
        ) {
            // Callee start from a service: there is no token, so initListener takes the inviting
            // or answering path. NEW_TASK is required because a Service has no task to start an
            // activity into.
            currentChatUserId = userInfo.account

            Intent(service, CallActivity::class.java).apply {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_ANSWER, answerCall)
                putExtra(EXTRA_OTHER_TOKEN, otherToken)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                service.startActivity(this)
            }
        }

        /**
         * 邀请
         */
        fun startOutgoingCall(
            service: Service,
            userInfo: NimUserInfo,
            callType: CallType,
            token: String,
            channelName: String,
            callSource: CallSource?
        ) {
            // Caller start: the token makes initListener start the service call directly, and
            // without EXTRA_ANSWER answerCall stays false.
            currentChatUserId = userInfo.account

            Intent(service, CallActivity::class.java).apply {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_TOKEN, token)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                service.startActivity(this)
            }
        }

        /**
         * 来电邀请页面跳转
         */
        fun launchIncomingCall(
            context: Context,
            userInfo: NimUserInfo,
            callType: CallType,
            channelName: String,
            callSource: CallSource?,
            answerCall: Boolean
        ) {
            // Same extras as startIncomingCall from any Context, but without EXTRA_OTHER_TOKEN, so
            // a match call started here sends an empty token field in its matching message.
            currentChatUserId = userInfo.account

            Intent(context, CallActivity::class.java).apply {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_ANSWER, answerCall)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }

        /**
         * 邀请
         */
        fun launchOutgoingCall(
            context: Context,
            userInfo: NimUserInfo,
            callType: CallType,
            token: String,
            channelName: String,
            callSource: CallSource?
        ) {
            // Context version of startOutgoingCall with the same extras and flag.
            currentChatUserId = userInfo.account

            Intent(context, CallActivity::class.java).apply {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_TOKEN, token)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }

        /**
         * 从 Activity 跳转（带滑动动画）
         */
        fun startCallFromActivity(
            activity: BaseActivity,
            userInfo: NimUserInfo,
            callType: CallType,
            channelName: String,
            callSource: CallSource?,
            answerCall: Boolean,
            otherToken: String = ""
        ) {
            // Callee start from an activity with a slide transition, keeping NEW_TASK as the
            // service starters do.
            currentChatUserId = userInfo.account

            Intent(activity, CallActivity::class.java).apply {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_ANSWER, answerCall)
                putExtra(EXTRA_OTHER_TOKEN, otherToken)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(this)
            }

            // 应用滑动过渡动画
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        /**
         * 从 Activity 发起邀请（带滑动动画）
         */
        fun startCallWithTransition(
            activity: BaseActivity,
            userInfo: NimUserInfo,
            callType: CallType,
            token: String,
            channelName: String,
            callSource: CallSource?
        ) {
            // Caller start from an activity; unlike the other starters it sets no NEW_TASK flag,
            // so the screen opens in the calling activity's task.
            currentChatUserId = userInfo.account

            Intent(activity, CallActivity::class.java).run {
                putExtra(EXTRA_INFO, userInfo)
                putExtra(EXTRA_CALL_TYPE, callType)
                putExtra(EXTRA_CHANNEL, channelName)
                putExtra(EXTRA_CALL_SOURCE, callSource)
                putExtra(EXTRA_TOKEN, token)
                activity.startActivity(this)
            }

            // 设置标准的左右滑动过渡动画
            activity.overridePendingTransition(
                R.anim.slide_right_in,   // 新Activity进入动画（从右滑入）
                R.anim.slide_left_out    // 当前Activity退出动画（向左滑出）
            )
        }
    }
}
