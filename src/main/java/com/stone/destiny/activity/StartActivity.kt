/*
 * Runs the launch screen: it waits for the privacy agreement, reads install attribution, checks
 * the login state, checks for an app update, and then opens the login, registration or main
 * screen. Every navigation request goes through go(). go() stores the target in mGoTrget and acts
 * only once doCheckVersion2 has set isReadyGo and needUpda shows no pending update. So whichever
 * finishes last, the login path or the countdown and version check, triggers the launch. WeChat
 * sign-in results arrive through the event bus subscription made in initData, and install results
 * return to onActivityResult under INSTALL_PACKAGES_REQUEST_CODE.
 */
package com.stone.destiny.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.DestinyApplication
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.xinstall.XInstall
import com.xinstall.listener.XInstallAdapter
import com.xinstall.listener.XWakeUpAdapter
import com.xinstall.model.XAppData
import com.xinstall.model.XAppError
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_start.*
import app.support.AnalyticsUtil
import app.support.CredibleIdReporter
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.ViewUtils
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.io.File
import java.util.concurrent.TimeUnit

class StartActivity : BaseActivity() {
    /**
     * Request code used both when the install and permission screens are opened and when
     * onActivityResult checks the result, so both uses must share it.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 1
    /**
     * Set only by doCheckVersion2. Until then go() only records the target, so no screen opens
     * before the countdown or version check allows it.
     */
    private var isReadyGo = false
    /**
     * Set before a WeChat login request is sent, so repeated authorization events do not send a
     * second request. It is cleared when that request fails and after go() launches the next
     * screen.
     */
    private var isWxAuth = false
    /**
     * Event bus subscription for WeChat results, assigned in initData and disposed in onDestroy.
     */
    private lateinit var mLoginSubscriber: Disposable
    // 刚同意隐私协议时跳过版本检查
    private var isFirstLaunch = false
    /**
     * Volatile because version-check callbacks write it while go() and the countdown end read it.
     * True means a newer version was found, so go() reruns the check instead of navigating.
     */
    @Volatile
    private var needUpda = false
    /**
     * Destination requested by go() but not yet launched. doCheckVersion2 and the new-version
     * callback replay it, and go() clears it once it navigates.
     */
    private var mGoTrget: Target? = null

    /**
     * Chooses the login route from the stored login state. With no login it shows the quick-login
     * page. Otherwise loginSubsequent revalidates, and its two callbacks choose between quick
     * login and the main screen.
     */
    private fun getQQAuth() {
        LogUtils.error("TimeProfiler", "doCheckLogin start")
        if (!UserManager.isLogin()) {
            //第一次登陆，需要授权
            showQuickLogin()
            return
        }
        //二次验证
        UserManager.loginSubsequent(this, {
            if (!UserManager.isLogin()) {
                //需要重新登陆
                showQuickLogin()
            } else if (UserManager.getUserInfoOrLoad() == null) {
                UserManager.applyLoginState(false, this)
                showQuickLogin()
            } else {
                //已有用户信息跳过去
                go(Target.MAIN)
            }
        }, {
            // In the second callback a true flag drops the stored token and login state before
            // quick login. A false flag still goes to the main screen.
            if (it) {
                //需要重新登陆
                PreferencesStore.putString("http_token", "")
                UserManager.applyLoginState(false)
                showQuickLogin()
            } else {
                go(Target.MAIN)
            }
        })
    }

    override fun initView() {
    }

    /**
     * On later launches startup runs at once, and attribution is read alongside it with an empty
     * callback. On the first launch nothing starts until the user agrees. Then the app is
     * initialized, and doFirst waits for the attribution callback. Declining closes the activity.
     */
    override fun initListener() {
        tv_version_txt.text = "v${DestinyApplication.getVersionName()}"
        if (PreferencesStore.getBoolean2(SERVICE_AND_PRIVACY_AGREEMENT, false)) {
            CredibleIdReporter.requestQueryId(UserManager.getUserId())
            doFirst()
            getXInstallParam(intent) {}
        } else {
            isFirstLaunch = true
            DialogHelper.showPrivacyAgreementDialog(this,
                {
                    PreferencesStore.putBoolean(SERVICE_AND_PRIVACY_AGREEMENT, true)
                    DestinyApplication.getInstance().initApp()
                    CredibleIdReporter.requestQueryId(UserManager.getUserId())
                    getXInstallParam(intent) { doFirst() }
                }
            ) { finish() }
        }
    }

    /**
     * Listens for WeChat authorization results. Other event types, error codes other than cancel,
     * denied and OK, and subscription errors are all ignored.
     */
    override fun initData() {
        mLoginSubscriber = RxBus.getInstance().observe()
            .subscribeWithoutActivity({
                if (it is RxBus.WechatLogin) {
                    when (it.result.errCode) {
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            //取消登录
                            ToastUtils.showShortToast("用户取消微信登录")
                            finish()
                        }

                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            //拒绝登录
                            ToastUtils.showShortToast("微信登录被拒绝")
                            finish()
                        }

                        BaseResp.ErrCode.ERR_OK -> {
                            // The state in the response must equal the state carried by the event.
                            // On a mismatch a failure toast is shown and no request is sent.
                            if ((it.result as SendAuth.Resp).state != it.state) {
                                ToastUtils.showShortToast("微信登录失败，请稍后再试，或选择其他方式")
                            } else {
                                // Double-checked guard. The outer check returns early without
                                // locking, and the recheck inside synchronized ensures only one
                                // login request starts per authorization.
                                if (isWxAuth) {
                                    return@subscribeWithoutActivity
                                }
                                synchronized(this@StartActivity) {
                                    if (isWxAuth) {
                                        return@subscribeWithoutActivity
                                    }
                                    isWxAuth = true
                                    UserManager.loginType = UserManager.LoginType.WECHAT
                                    DialogHelper.showLoadingDialog(
                                        this@StartActivity,
                                        "登录中..."
                                    )
                                    val apiService =
                                        ApiClient.getApiService(this@StartActivity)
                                    val requestObject = JsonObject()
                                    // Sends the authorization code from the response. The success
                                    // body is expected to carry token and isNew.
                                    requestObject.addProperty("code", (it.result as SendAuth.Resp).code)
                                    apiService?.loginWeChat(requestObject)
                                        ?.subscribeObserverWithActivity(
                                            this@StartActivity,
                                            object :
                                                NetworkObserver(this@StartActivity) {
                                                override fun onRequestFailed(
                                                    errorCode: String,
                                                    errorMsg: String,
                                                    error: Throwable
                                                ) {
                                                    // Clearing the guard lets the user retry WeChat
                                                    // login after a failed request.
                                                    isWxAuth = false
                                                    DialogHelper.dismissLoadingDialog()
                                                    ToastUtils.showShortToast(errorMsg)
                                                }

                                                override fun onJsonObject(jsonObject: JsonObject) {
                                                    DialogHelper.dismissLoadingDialog()
                                                    //登录成功保存登录信息并跳转
                                                    PreferencesStore.putString(
                                                        "http_token",
                                                        jsonObject.get("token")
                                                            .asString
                                                    )
                                                    UserManager.applyLoginState(true)

                                                    if (jsonObject.get("isNew")
                                                            .asBoolean
                                                    ) {   //判断账号是否是第一次登陆，第一次登陆去完善个人信息
                                                        AnalyticsUtil.logEvent(AnalyticsEvent.NewLogined)
                                                        go(Target.REGISTER)
                                                    } else {
                                                        // Existing accounts are revalidated by
                                                        // loginSubsequent. A true flag sends them to
                                                        // registration, false to the main screen.
                                                        UserManager.loginSubsequent(this@StartActivity) {
                                                            go(if (it) Target.REGISTER else Target.MAIN)
                                                        }
                                                    }
                                                }
                                            })
                                }
                            }
                        }
                    }
                }
            }, {})
    }

    /**
     * Registers three channels on API 26 and above and does nothing below it. Messages use default
     * importance with vibration, system notices low importance, and reminders high importance with
     * vibration. Notifications must be posted with these ids. Re-creating an existing id does not
     * override importance the user has changed.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val sdkChannel = NotificationChannel(
                "nim_notification",
                "会话消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            sdkChannel.description = "接收其他用户发送的消息"
            sdkChannel.enableVibration(true)
            notificationManager.createNotificationChannel(sdkChannel)
            val systemChannel = NotificationChannel(
                "system_notification",
                "系统通知",
                NotificationManager.IMPORTANCE_LOW
            )
            systemChannel.description = "来自系统的各种通知"
            notificationManager.createNotificationChannel(systemChannel)
            val warningChannel = NotificationChannel(
                "warning_notification",
                "提醒通知",
                NotificationManager.IMPORTANCE_HIGH
            )
            warningChannel.description = "用于在特殊情况时，提醒用户"
            warningChannel.enableVibration(true)
            notificationManager.createNotificationChannel(warningChannel)
        }
    }

    /**
     * Starts the login check, the version check and a 4-second countdown shown in pb_timing and
     * tv_version_num together, then creates the notification channels.
     */
    private fun doFirst() {
        LogUtils.error("TimeProfiler", "doFirst start")
        getQQAuth()
        // When checkInstallPermission returns true the check runs now. Otherwise only the lambda
        // passed to it can start the check.
        if (DateUtils2.checkInstallPermission(this) { doCheckVersion(false) }) {
            doCheckVersion(false)
        }
        pb_timing.visibility = View.VISIBLE
        tv_version_num.visibility = View.VISIBLE
        // Worked tick: a value of 3500 sets the bar to 35 and the label to 3s. The countdown is
        // registered through addDisposable.
        addDisposable(
            RxTimers.startCountdown(
                4000,
                100,
                TimeUnit.MILLISECONDS,
                onTick = {
                    pb_timing.progress = it.toInt().div(100)
                    val temp = it / 1000
                    tv_version_num.text = "${temp.toInt()}s"
                }) {
                pb_timing.progress = 0
                tv_version_num.visibility = View.GONE
                pb_timing.visibility = View.GONE
                // When no update is pending, doCheckVersion2 marks the screen ready and launches
                // any target the login path already chose. With an update pending, navigation
                // waits for the update flow.
                if (!needUpda) {
                    doCheckVersion2()
                }
            })
        createNotificationChannel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only on API 26 and above, and only for the result of the install-permission screen
        // opened with INSTALL_PACKAGES_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= 26 && requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            // With the permission granted, the version check runs again if no install is in
            // progress. Otherwise the APK at getApkPath is handed to the installer again.
            if (packageManager.canRequestPackageInstalls()) {
                if (!DateUtils2.isInstalling()) {
                    doCheckVersion()
                } else {
                    DateUtils2.installApk(
                        this,
                        File(DateUtils2.getApkPath()),
                        INSTALL_PACKAGES_REQUEST_CODE
                    )
                }
            } else {
                // Without the permission the user is sent to the unknown-sources settings and the
                // process is killed, so the app does not go on without an update.
                DialogHelper.showSmallPrompt(
                    this,
                    "缺乏权限\n进行更新需要开启安装未知应用权限",
                    "前往开启"
                ) {
                    PermissionUtils.openUnknownSourcesSettings(this)
                    Process.killProcess(Process.myPid())
                }
            }
        }
    }

    /**
     * Reads the lateinit mLoginSubscriber, so initData must have assigned it; reading it earlier
     * throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!mLoginSubscriber.isDisposed) {
            mLoginSubscriber.dispose()
        }
    }

    /**
     * Rereads attribution for the new intent once the agreement is accepted. No callback is
     * passed, so startup does not run again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (PreferencesStore.getBoolean2(SERVICE_AND_PRIVACY_AGREEMENT, false)) {
            getXInstallParam(intent)
        }
    }

    override fun initImmersionBar() {
        val mImmersionBar = ImmersionBar.with(this, false)
        mImmersionBar.transparentBar()
        mImmersionBar.statusBarDarkFont(true)
        mImmersionBar.init()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_start
    }

    /**
     * 检查版本
     */
    private fun doCheckVersion(isOpposePermission: Boolean = true) {
        if (isFirstLaunch) {
            doCheckVersion2()
            return
        }
        LogUtils.error("TimeProfiler", "doCheckVersion start")

        // isOpposePermission goes to checkVersionNew and also decides whether a newly found
        // version replays the pending target. doFirst passes false; go() and onActivityResult use
        // the default true. On first launch the check is skipped and treated as up to date.
        DateUtils2.checkVersionNew(this, INSTALL_PACKAGES_REQUEST_CODE, isOpposePermission, object :
            ApiClient.DownloadListener {
            override fun onError(errorCode: String, errorMsg: String) {
                // A check or download error shows its message and closes the screen once
                // confirmed.
                DialogHelper.showSmallPrompt(this@StartActivity, errorMsg, "确定") { finish() }
            }

            override fun onProgress(current: Long, total: Long) {
                // Percent of bytes received; 512 of 2048 gives 25. The download views appear on
                // the first progress call.
                val stage: Int = (current * 100f / total).toInt()
                pb_update_id.visibility = View.VISIBLE
                tv_update_id.visibility = View.VISIBLE
                tv_update_id.text = "正在下载（" + stage + "%）..."
                pb_update_id.progress = stage
            }

            override fun onSuccess(path: File) {
                tv_update_id.text = "正在安装..."
                // Marking the install as running makes onActivityResult restart the install
                // instead of rechecking once the permission is granted.
                DateUtils2.setInstalling(true)
                DateUtils2.installApk(this@StartActivity, path, INSTALL_PACKAGES_REQUEST_CODE)
            }
        }, {
            // The unnamed callback and onLatest both end the check through doCheckVersion2.
            doCheckVersion2()
        }, onLatest = {
            doCheckVersion2()
        }) {
            // 有新版本
            needUpda = true
            // When the check came from doFirst and a target is already waiting, go() sees needUpda
            // and calls doCheckVersion again with isOpposePermission true.
            if (!isOpposePermission) {
                mGoTrget?.let { go(it) }
            }
            LogUtils.error("TimeProfiler", "doCheckVersion newVersion")
        }
    }

    /**
     * The only place that sets isReadyGo. It clears needUpda first, so the replayed go() navigates
     * instead of re-entering the version check. The countdown end, the version callbacks and the
     * first-launch shortcut all call it, so it may run more than once.
     */
    private fun doCheckVersion2() {
        LogUtils.error("TimeProfiler", "doCheckVersion end")
        needUpda = false
        isReadyGo = true
        mGoTrget?.let { go(it) }
    }

    /**
     * Stores the target before any check so it can be replayed. A pending update reroutes to
     * doCheckVersion, and before isReadyGo only the store happens. Otherwise it finishes this
     * activity, starts the matching screen, and resets the WeChat guard and loading dialog.
     */
    private fun go(target: Target) {
        mGoTrget = target
        if (needUpda) {
            doCheckVersion()
            return
        }
        if (!isReadyGo) {
            return
        }
        // Clearing the target keeps a later doCheckVersion2 call from launching the screen a
        // second time.
        mGoTrget = null
        finish()
        when (target) {
            Target.LOGIN -> LoginActivity.start(this)
            Target.REGISTER -> {
                AnalyticsUtil.logEvent(AnalyticsEvent.ToImpInfo)
                RegisterActivity.start(this)
            }
            Target.MAIN -> MainActivity.start(this)
        }
        isWxAuth = false
        DialogHelper.dismissLoadingDialog()
    }

    /**
     * Builds the quick-login page from UserManager's config for the screen height. It adds a
     * code-login button 280 by 50 dp, placed 346 dp from the top and centered horizontally.
     * Tapping the button requests the login screen and closes the quick-login page.
     */
    private fun showQuickLogin() {
        val height = ViewUtils.getScreenHeight(this)
        val builder = UserManager.buildLoginUiConfig(this, height)
        val tvCodeLogin = TextView(this)
        tvCodeLogin.setBackgroundResource(R.drawable.onekey_btn_selector)
        tvCodeLogin.text = "验证码登录"
        tvCodeLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tvCodeLogin.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ff81fa8a,
                null
            )
        )
        val padding = ViewUtils.dp2px(this, 10)
        tvCodeLogin.setPadding(padding, padding, padding, padding)
        tvCodeLogin.gravity = Gravity.CENTER
        val l4 = RelativeLayout.LayoutParams(
            ViewUtils.dp2px(this, 280),
            ViewUtils.dp2px(this, 50)
        )
        l4.topMargin = ViewUtils.dp2px(this, 346)
        l4.addRule(RelativeLayout.CENTER_HORIZONTAL)
        tvCodeLogin.layoutParams = l4
        val config = builder.addCustomView(tvCodeLogin, "tv_code_login", 0) { _, _ ->
            go(Target.LOGIN)
            DestinyApplication.getInstance().getQuickLogin().quitActivity()
        }.build(this)

        // Prefetch switches to a black navigation bar with light icons. Success stores the token
        // and login state, sends a first-time account to registration and revalidates others.
        // Failure falls back to the login screen, and the last lambda finishes this activity.
        UserManager.doQuickLogin(
            this, config,
            prefetchCallback = {
                val mImmersionBar = ImmersionBar.with(this, false)
                mImmersionBar.navigationBarColor(android.R.color.black)
                mImmersionBar.navigationBarDarkIcon(false)
                mImmersionBar.init()
            },
            successCallback = { token, isFirst ->
                PreferencesStore.putString("http_token", token)
                UserManager.applyLoginState(true)
                if (!isFirst) {
                    UserManager.loginSubsequent(this) {
                        go(if (it) Target.REGISTER else Target.MAIN)
                    }
                } else {
                    AnalyticsUtil.logEvent(AnalyticsEvent.NewLogined)
                    go(Target.REGISTER)
                }
            },
            failedCallback = {
                go(Target.LOGIN)
            }) { finish() }
    }

    /**
     * On first launch the callback is doFirst, so every branch must reach it. It runs directly
     * when XInstall is disabled. It also runs when the channel is not the self-owned one, and then
     * the attribution data is not applied. Otherwise it runs after the data is processed.
     */
    private fun getXInstallParam(intent: Intent?, callback: (() -> Unit)? = null) {
        if (!DestinyApplication.isXInstallEnable()) {
            callback?.invoke()
            return
        }
        XInstall.getInstallParam(object : XInstallAdapter() {
            override fun onInstall(xAppData: XAppData?) {
                // Only the self-owned channel takes its channel and invite code from attribution
                // data.
                if (DestinyApplication.getChannel() != getString(R.string.channel_self_owned)) {
                    callback?.invoke()
                    return
                }
                if (xAppData != null) {
                    LogUtils.info(
                        "getInstallParam | 渠道 = " + xAppData.channelCode + " ; 数据 = " +
                                xAppData.extraData + " ;  时间戳 = " + xAppData.timeSpan +
                                " ; 首次 = " + xAppData.isFirstFetch
                    )
                    // An empty channel code keeps the current channel.
                    if (xAppData.channelCode.isNotEmpty()) {
                        DestinyApplication.setChannel(xAppData.channelCode)
                    }
                    // extraData["uo"] must be a JSON object holding inviteCode; for
                    // {"inviteCode":"AB12"}, AB12 is stored. A missing key, bad JSON or missing
                    // field is caught and printed, and the callback still runs.
                    try {
                        val inviteCode = JsonParser.parseString(xAppData.extraData["uo"])
                            .asJsonObject.get("inviteCode").asString
                        DestinyApplication.setInviteCode(inviteCode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                callback?.invoke()
            }
        })
        // Wake-up data is only logged. Nothing is stored, and the callback does not wait for it.
        XInstall.getWakeUpParam(this, intent, object : XWakeUpAdapter() {
            override fun onWakeUpFinish(data: XAppData?, error: XAppError?) {
                if (error == null && data != null) {
                    LogUtils.info(
                        "getWakeUpParam | 渠道 = " + data.channelCode + " ; 数据 = " +
                                data.extraData + " ;  时间戳 = " + data.timeSpan +
                                " ; 首次 = " + data.isFirstFetch
                    )
                }
            }
        })
    }

    /**
     * Screens go() can open once startup allows it.
     */
    enum class Target {
        LOGIN,
        REGISTER,
        MAIN
    }

    companion object {
        /**
         * Preference key for the accepted privacy agreement, read in initListener and onNewIntent
         * and written when the user agrees.
         */
        const val SERVICE_AND_PRIVACY_AGREEMENT = "service_and_privacy_agreement"

        /**
         * Opens a new launch flow from any BaseActivity and then broadcasts a reLogin message; the
         * calling activity is not finished here.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, StartActivity::class.java))
            val intent = Intent()
            intent.action = "com.stone.destiny.SystemMessage"
            intent.putExtra("message_type", "reLogin")
            activity.sendBroadcast(intent)
        }
    }
}
