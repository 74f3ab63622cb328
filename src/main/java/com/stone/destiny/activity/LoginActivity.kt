/*
 * Runs the login screen, which offers SMS-code login, one-key phone-number login and WeChat
 * authorization, and routes the returned token to registration or the main screen. Each entry
 * point first checks DateUtils2.isUpdateReady; if it fails, downloadUpdateAndLogin fetches and
 * installs a new APK and then resumes the chosen login type through a callback. All three login
 * paths end in handleLoginToken, which stores the token and clears loginInProgress. WeChat replies
 * arrive asynchronously on the event bus subscribed in initData, are matched against the state
 * string created in loginWithWechat, and are disposed in onDestroy. The agreement checkbox state
 * gates SMS login and WeChat login.
 */
package com.stone.destiny.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.support.AnalyticsUtil
import app.support.CredibleIdReporter
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils
import com.google.gson.JsonObject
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
import com.stone.destiny.utils.TextFormatter
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import tang.hlcc.chuchu.R
import java.io.File
import java.security.SecureRandom
import io.reactivex.disposables.Disposable
import tang.hlcc.chuchu.wxapi.WXEntryActivity

/**
 * Activity whose setup runs through the BaseActivity hooks initData, initView and initListener,
 * plus onCreate, onResume and onActivityResult overrides.
 */
class LoginActivity : BaseActivity() {
    /**
     * Toggled only by setAgreementChecked; the SMS login button and loginWithWechat refuse to
     * proceed and reveal the agreement tip while it is false.
     */
    private var agreementChecked: Boolean = false
    /**
     * Assigned in initData and disposed in onDestroy; being lateinit, initData has to run before
     * onDestroy or the access there throws.
     */
    private lateinit var loginSubscriber: Disposable
    /**
     * Set to true just before a WeChat code is sent to the server and cleared by handleLoginToken
     * or the WeChat failure handler, so repeated bus events for one authorization start only one
     * request.
     */
    private var loginInProgress = false
    /**
     * Passed as the request code to the download and install calls and compared against
     * requestCode in onActivityResult to recognise the return from the install flow.
     */
    private var installRequestCode = 0

    /**
     * Enables the login button only when both the phone and verification-code fields hold at least
     * one character; called from both text watchers.
     */
    private fun refreshLoginButton() {
        val loginButton = findViewById<TextView>(R.id.tv_login)
        loginButton.isEnabled = findViewById<EditText>(R.id.et_phone).text.isNotEmpty() && findViewById<EditText>(R.id.et_code).text.isNotEmpty()
    }

    /**
     * Shows a loading dialog, then asks DateUtils2 to download the new APK, reporting progress as
     * a percentage and installing the file when it arrives. The first trailing lambda resumes the
     * login the user asked for, the second swaps the loading dialog for the progress dialog, and
     * the third only closes the loading dialog.
     */
    private fun downloadUpdateAndLogin(loginType: UserManager.LoginType) {
        DialogHelper.showLoadingDialog(this@LoginActivity, "加载中...", true)
        val progressDialog = DialogHelper.ProgressDialog(this@LoginActivity, "正在为您下载新版APK...")
        DateUtils2.downloadApk(
            this@LoginActivity,
            installRequestCode,
            true,
            object : ApiClient.DownloadListener {

                override fun onProgress(progress: Long, total: Long) {
                    // Converts bytes to a whole percentage, e.g. 512 of 2048 gives 512 * 100 /
                    // 2048 = 25.
                    progressDialog.setProgress((progress * 100f / total).toInt())
                }

                override fun onSuccess(file: File) {
                    progressDialog.dismiss()
                    // Recording the download lets onActivityResult install this file instead of
                    // downloading it again.
                    DateUtils2.setApkDownloaded(true)
                    DateUtils2.installApk(this@LoginActivity, file, installRequestCode)
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    progressDialog.dismiss()
                    ToastUtils.showShortToast(errorMsg)
                }
            },
            {
                DialogHelper.dismissLoadingDialog()

                // LoginType.AUTO, passed from onActivityResult, and any other type reach the empty
                // branch, so only the download part runs for them.
                when (loginType) {
                    UserManager.LoginType.SMSCODE -> sendSmsCode()
                    UserManager.LoginType.ONEKEY -> loginWithOneKey()
                    UserManager.LoginType.WECHAT -> loginWithWechat()
                    else -> {
                    }
                }
            },
            {
                DialogHelper.dismissLoadingDialog()
                progressDialog.show()
            },
            {
                DialogHelper.dismissLoadingDialog()
            })
    }

    /**
     * Posts the phone number and typed code to loginVerification. On success the phone is saved
     * under last_phone, which initData reads back to prefill the field, and the token goes to
     * handleLoginToken, which also closes the loading dialog.
     */
    private fun loginWithSmsCode() {
        CredibleIdReporter.requestQueryId("")
        // Set before the request so whatever later reads UserManager.loginType sees SMS login.
        UserManager.loginType = UserManager.LoginType.SMSCODE

        DialogHelper.showLoadingDialog(this@LoginActivity, "登录中...")
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val service = ApiClient.getApiService(this@LoginActivity)
        // When there is no service or no observable, the method returns with the loading dialog
        // still showing.
        if (service != null) {
            val obj = JsonObject()
            obj.addProperty("phone", phone)
            obj.addProperty("verificationCode", findViewById<EditText>(R.id.et_code).text.toString())
            val observable = service.loginVerification(obj)
            if (observable != null) {
                observable.subscribeObserverWithActivity(this@LoginActivity, object : NetworkObserver(this@LoginActivity) {
                    override fun onJsonObject(data: JsonObject) {
                        PreferencesStore.putString("last_phone", phone)
                        handleLoginToken(data["token"].asString, data["isNew"].asBoolean)
                    }

                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // Failure is logged with the login type name so SMS and WeChat failures
                        // can be told apart.
                        AnalyticsUtil.logEvent(AnalyticsEvent.LoginFail, UserManager.LoginType.SMSCODE.name)

                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }
                })
            }
        }
    }

    /**
     * Persists the token under http_token, then branches. A new account resets user info and opens
     * registration directly. An existing account calls UserManager.loginSubsequent, whose callback
     * flag picks registration when it is true or marks the user logged in and opens MainActivity
     * when it is false. Both branches finish this activity before starting the next one and clear
     * loginInProgress and the loading dialog last.
     */
    private fun handleLoginToken(token: String, isNew: Boolean) {
        LogUtils.error("login token received")
        PreferencesStore.putString("http_token", token)

        if (isNew) {
            AnalyticsUtil.logEvent(AnalyticsEvent.NewLogined)

            UserManager.resetUserInfo()

            finishSilently()
            RegisterActivity.start(this@LoginActivity)

            loginInProgress = false
            DialogHelper.dismissLoadingDialog()
        } else {
            // The activity is finished only inside the callback, after loginSubsequent reports
            // back.
            UserManager.loginSubsequent(this@LoginActivity) { needsInfo ->
                finishSilently()

                if (needsInfo) {
                    AnalyticsUtil.logEvent(AnalyticsEvent.ToImpInfo)

                    RegisterActivity.start(this@LoginActivity)
                } else {
                    UserManager.applyLoginState(true)
                    MainActivity.start(this@LoginActivity)
                }

                loginInProgress = false
                DialogHelper.dismissLoadingDialog()
            }
        }
    }

    /**
     * Fills 16 bytes from SecureRandom and renders each as two lowercase hex digits, giving a
     * 32-character string; a byte of -1 formats as ff.
     */
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Checks run in order: agreement first, then whether the WeChat app is installed, and only
     * then is an authorization request sent with the userinfo scope.
     */
    private fun loginWithWechat() {
        val wxapi = DestinyApplication.getInstance().wechatApi

        if (!agreementChecked) {
            findViewById<View>(R.id.agreement_tip).visibility = View.VISIBLE
        } else if (!wxapi.isWXAppInstalled) {
            ToastUtils.showShortToast("您还未安装微信客户端")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // The state combines the current millisecond time with the random hex string and is
            // kept in WXEntryActivity.tag so the reply can be compared with it.
            WXEntryActivity.tag = "${System.currentTimeMillis()}_${newAuthState()}"
            req.state = WXEntryActivity.tag
            wxapi.sendReq(req)
        }
    }

    /**
     * Starts one-key login with a UI built by UserManager, adding a custom button for switching
     * back to code login. The switch view is made unclickable while the flow runs, and every
     * callback, including the custom button's click, makes it clickable again.
     */
    private fun loginWithOneKey() {
        CredibleIdReporter.requestQueryId("")

        findViewById<TextView>(R.id.tv_switch).isClickable = false

        val builder = UserManager.buildLoginUiConfig(this@LoginActivity, ViewUtils.getScreenHeight(this@LoginActivity))

        val codeLoginView = TextView(this@LoginActivity)
        codeLoginView.setBackgroundResource(R.drawable.onekey_btn_selector)
        codeLoginView.text = "验证码登录"
        codeLoginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val padding = ViewUtils.dp2px(this@LoginActivity, 10)
        codeLoginView.setPadding(padding, padding, padding, padding)
        codeLoginView.setTextColor(ResourcesCompat.getColor(resources, R.color.color_ff81fa8a, null))
        codeLoginView.gravity = Gravity.CENTER
        // The custom button is 280 by 50 dp, sits 346 dp from the top and is centred horizontally
        // in the one-key screen's RelativeLayout.
        val lp = RelativeLayout.LayoutParams(ViewUtils.dp2px(this@LoginActivity, 280), ViewUtils.dp2px(this@LoginActivity, 50))
        lp.topMargin = ViewUtils.dp2px(this@LoginActivity, 346)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        codeLoginView.layoutParams = lp
        val uiConfig = builder.addCustomView(codeLoginView, "tv_code_login", 0) { _, _ ->
            findViewById<TextView>(R.id.tv_switch).isClickable = true

            // Closes the quick-login screen so the user returns to this activity's SMS form.
            DestinyApplication.getInstance().getQuickLogin().quitActivity()

            DialogHelper.dismissLoadingDialog()
        }.build(this@LoginActivity)
        // The prefetch callback gives the navigation bar a black background with light icons;
        // onResume applies this screen's own bar colours again when it comes back. Success passes
        // the token to the same handler used by the other paths.
        UserManager.doQuickLogin(this@LoginActivity, uiConfig, prefetchCallback = {
            val bar = ImmersionBar.with(this@LoginActivity, false)
            bar.navigationBarColor(android.R.color.black)
            bar.navigationBarDarkIcon(false)
            bar.init()
        }, successCallback = { token: String, isNew: Boolean ->
            findViewById<TextView>(R.id.tv_switch).isClickable = true
            handleLoginToken(token, isNew)
        }, failedCallback = {
            findViewById<TextView>(R.id.tv_switch).isClickable = true

            DialogHelper.dismissLoadingDialog()

            if (it.contains("当前仅wifi")) {
                // Chosen when the failure message contains the text checked on the line above, so
                // the user gets a prompt instead of a short toast.
                DialogHelper.showSmallPrompt(this@LoginActivity, "手机号一键登录\n\n需要打开手机卡数据流量，\n当前仅WIFI联网", "我知道了")
            } else {
                // Any other failure message is shown unchanged.
                ToastUtils.showShortToast(it)
            }
        }, cancelCallback = {
            findViewById<TextView>(R.id.tv_switch).isClickable = true

            DialogHelper.dismissLoadingDialog()
        })
    }

    /**
     * Rejects an empty phone number, then one that TextFormatter.isInvalidPhone flags, each with
     * its own toast and no request.
     */
    private fun sendSmsCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        if (phone.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号")
            return
        } else if (TextFormatter.isInvalidPhone(phone)) {
            ToastUtils.showShortToast("请输入合法手机号")
            return
        }

        DialogHelper.showLoadingDialog(this@LoginActivity, "发送中...")
        val service = ApiClient.getApiService(this@LoginActivity)
        if (service != null) {
            val obj = JsonObject()
            obj.addProperty("phone", phone)
            // Uses service.login with only the phone number, and the server's msg field is shown
            // as the toast on success.
            val observable = service.login(obj)
            if (observable != null) {
                observable.subscribeObserverWithActivity(this@LoginActivity, object : NetworkObserver(this@LoginActivity) {
                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(data["msg"].asString)

                        val smsButton = findViewById<Button>(R.id.btn_send_code)
                        // The button stays unclickable until the countdown's onFinish restores it,
                        // its colour and its label.
                        smsButton.isClickable = false
                        // The label shows one less than the value passed to onTick, so a tick
                        // value of 61 reads 60s.
                        val disposed = RxTimers.startCountdown(
                            61, 1,
                            onStart = { smsButton.setTextColor(ResourcesCompat.getColor(resources, R.color.text_minor, null)) },
                            onTick = { smsButton.text = "重新获取(${it - 1}s)" },
                            onFinish = {
                                smsButton.isClickable = true
                                smsButton.setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
                                smsButton.text = "获取验证码"
                            }
                        )

                        // Registered with the base activity so the countdown is disposed together
                        // with the activity's other subscriptions.
                        addDisposable(disposed)
                    }

                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }
                })
            }
        }
    }

    /**
     * Exchanges the WeChat authorization code with the server; only reached from the event-bus
     * handler after the state check and the loginInProgress guard.
     */
    private fun loginWithWechatCode(code: String) {
        CredibleIdReporter.requestQueryId("")

        UserManager.loginType = UserManager.LoginType.WECHAT

        DialogHelper.showLoadingDialog(this@LoginActivity, "登录中...")
        val service = ApiClient.getApiService(this@LoginActivity)
        if (service != null) {
            val obj = JsonObject()
            obj.addProperty("code", code)
            val observable = service.loginWeChat(obj)
            if (observable != null) {
                observable.subscribeObserverWithActivity(this@LoginActivity, object : NetworkObserver(this@LoginActivity) {
                    override fun onJsonObject(data: JsonObject) {
                        // The loading dialog is closed here, before handleLoginToken, which may
                        // show further UI or finish the activity.
                        DialogHelper.dismissLoadingDialog()

                        handleLoginToken(data["token"].asString, data["isNew"].asBoolean)
                    }

                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // Cleared on failure so a later WeChat reply can start a new request.
                        loginInProgress = false

                        AnalyticsUtil.logEvent(AnalyticsEvent.LoginFail, UserManager.LoginType.WECHAT.name)

                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }
                })
            }
        }
    }

    /**
     * Also hides the agreement tip, so toggling the checkbox in either direction clears a warning
     * shown earlier.
     */
    private fun setAgreementChecked(checked: Boolean) {
        findViewById<View>(R.id.agreement_tip).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_agreement).setImageResource(if (checked) R.mipmap.icn_checked_square else R.mipmap.icn_unchecked_square)
        agreementChecked = checked
    }

    override fun initData() {
        // This and the send-code and one-key listeners share one pattern: if the update is not
        // ready, download first and let the callback resume the same login type.
        findViewById<TextView>(R.id.tv_wechat_login).setOnClickListener {
            if (!DateUtils2.isUpdateReady()) {
                downloadUpdateAndLogin(UserManager.LoginType.WECHAT)
            } else {
                loginWithWechat()
            }
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear_phone).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear_phone).visibility = View.VISIBLE
                }

                refreshLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Runs after the phone watcher is registered, so a saved number also shows the clear icon
        // and refreshes the login button.
        findViewById<EditText>(R.id.et_phone).setText(PreferencesStore.getString2("last_phone"))
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(R.id.iv_clear_phone).setOnClickListener {
            findViewById<EditText>(R.id.et_phone).setText("")
        }
        findViewById<Button>(R.id.btn_send_code).setOnClickListener {
            if (!DateUtils2.isUpdateReady()) {
                downloadUpdateAndLogin(UserManager.LoginType.SMSCODE)
            } else {
                sendSmsCode()
            }
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // The SMS login button checks the agreement itself; sending the code does not.
            if (!agreementChecked) {
                findViewById<View>(R.id.agreement_tip).visibility = View.VISIBLE
            } else {
                loginWithSmsCode()
            }
        }
        findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            if (!DateUtils2.isUpdateReady()) {
                downloadUpdateAndLogin(UserManager.LoginType.ONEKEY)
            } else {
                loginWithOneKey()
            }
        }
        findViewById<ImageView>(R.id.iv_agreement).setOnClickListener {
            setAgreementChecked(!agreementChecked)
        }

        // Listens on the app event bus for WechatLogin events; other event types are ignored and
        // the error callback is empty.
        loginSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({
            if (it !is RxBus.WechatLogin) return@subscribeWithoutActivity
            // Cancelled and denied results only show a toast; codes other than the three listed
            // are ignored.
            when (it.result.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showShortToast("用户取消微信登录")
                BaseResp.ErrCode.ERR_AUTH_DENIED -> ToastUtils.showShortToast("微信登录被拒绝")
                BaseResp.ErrCode.ERR_OK -> {
                    // Only on ERR_OK is the result cast to SendAuth.Resp to read its state and
                    // code.
                    val resp = it.result as SendAuth.Resp
                    // A reply whose state differs from the state carried by the event is rejected
                    // without contacting the server.
                    if (resp.state != it.state) {
                        ToastUtils.showShortToast("微信登录失败，请稍后再试，或选择其他方式")
                    } else if (!loginInProgress) synchronized(this@LoginActivity) {
                        // Only one login request per authorization callback
                        if (!loginInProgress) {
                            loginInProgress = true

                            loginWithWechatCode(resp.code)
                        }
                    }
                }
            }
        }) {
        }
    }

    override fun initView() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs only on API level 26 and above, where unknown-source install permission is checked;
        // installRequestCode is always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // After returning from the install permission screen, a granted permission leads to a
            // download or an install, and a refused one to a prompt that opens the unknown-sources
            // settings.
            if (requestCode == installRequestCode) {
                val canGrant = packageManager.canRequestPackageInstalls()
                if (canGrant) {
                    // With nothing downloaded yet, the download is rerun with AUTO, so no login
                    // step follows it.
                    if (!DateUtils2.isApkDownloaded()) {
                        downloadUpdateAndLogin(UserManager.LoginType.AUTO)
                    } else {
                        // Rebuilds the already downloaded APK's file from the name DateUtils2
                        // keeps and installs it without downloading again.
                        val apkFile = FileUtils.getExternalDownloadFile(DateUtils2.getApkFile())

                        DateUtils2.installApk(this@LoginActivity, apkFile, installRequestCode)
                    }
                } else {
                    DialogHelper.showSmallPrompt(this@LoginActivity, "缺乏权限\n进行更新需要开启安装未知应用权限", "前往开启") {
                        PermissionUtils.openUnknownSourcesSettings(this@LoginActivity)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in effect when the base class builds the
        // view.
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the subscription made in initData so the handler cannot run after the
        // activity is gone.
        if (!loginSubscriber.isDisposed) {
            loginSubscriber.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter login")

        // The one-key switch is shown only when the prefetch callback reports true and hidden
        // otherwise; this runs again on every resume.
        UserManager.doPrefetchMobileNumber {
            findViewById<TextView>(R.id.tv_switch).visibility = if (it) View.VISIBLE else View.GONE
        }

        // Applies this screen's status and navigation bar styling on each resume, restoring it
        // after the one-key screen set a black navigation bar.
        val bar = ImmersionBar.with(this@LoginActivity, false)
        bar.fitsSystemWindows(false)
        bar.navigationBarColor(R.color.color_background_major)
        bar.statusBarDarkFont(true)
        bar.navigationBarDarkIcon(true)
        bar.init()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initListener() {
        // A LinkMovementMethod is needed for the ClickableSpan regions below to receive taps.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text = SpannableStringBuilder().apply {
            append("登录即同意《用户服务协议》和《隐私协议》")
            // Span 5 to 13 covers the first bracketed title, from its opening mark up to but not
            // including the joining character at 13.
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    WebActivity.start(this@LoginActivity, "http://www.app-site.example/homepage/agreement/userService.html")
                }

                // Removes the default underline of clickable text; the colour comes from the
                // separate ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_theme_major, null)), 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Span 14 to 20 covers the second bracketed title, up to the end of the 20-character
            // text.
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    WebActivity.start(this@LoginActivity, "http://www.app-site.example/homepage/agreement/userPrivacy.html")
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_theme_major, null)), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        /**
         * Opens the login screen with a right-to-left slide; when reLogin is true it also sends a
         * broadcast with action SystemMessage and message_type reLogin.
         */
        fun start(activity: BaseActivity, reLogin: Boolean = false) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)

            if (reLogin) {
                val intent = Intent()
                intent.action = "com.stone.destiny.SystemMessage"
                intent.putExtra("message_type", "reLogin")
                activity.sendBroadcast(intent)
            }
        }
    }
}
