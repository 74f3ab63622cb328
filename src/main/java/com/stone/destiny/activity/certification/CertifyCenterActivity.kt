/*
 * Shows the user's verification and binding status (phone, living check, real-name check, WeChat)
 * and opens the dialogs or screens that change it. initListener wires the click handlers and
 * assigns every view field. onResume redraws each row from UserManager's user info every time the
 * screen returns to the foreground. WeChat binding runs in two steps: the click handler sends an
 * auth request carrying a random state string, and the EventHub subscription made in initData
 * posts the returned code to the server. A second subscription resets a certification row when a
 * system notice names it. onDestroy disposes both subscriptions.
 */
package com.stone.destiny.activity.certification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.toast.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.JsonObject
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.TextFormatter
import com.stone.destiny.utils.UserManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.disposables.Disposable
import java.security.SecureRandom
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.wxapi.WXEntryActivity

class CertifyCenterActivity : BaseActivity() {

    /**
     * 声明一个成员变量 wechatSubscriber，
     * 当要取消对微信消息事件的订阅时，可以通过这个变量来取消订阅
     */
    private lateinit var wechatSubscriber: Disposable
    /**
     * Event-bus subscription for system notices, assigned in initData; like wechatSubscriber it is
     * lateinit, so onDestroy expects initData to have run.
     */
    private lateinit var systemNoticeSubscriber: Disposable

    override fun initImmersionBar() {
        // Status bar and navigation bar take the page background colors, so dark font and dark
        // icons keep them readable; fitsSystemWindows keeps content below the status bar.
        ImmersionBar.with(this, false)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.color_background_major)
            .navigationBarColor(R.color.color_background_minor)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()
    }

    /**
     * 获取布局文件的ID
     *
     * @return 返回布局文件的ID
     */
    override fun getContentLayoutId(): Int {
        return R.layout.activity_certify_center
    }

    /**
     * 绑定点击事件监听器
     */
    override fun initListener() {
        //返回
        backButton = findViewById(R.id.back_button)
        backButton.setOnClickListener {
            finish()//结束此Activity
        }

        //绑定手机
        bindPhoneLayout = findViewById(R.id.cc_bind_phone_layout)
        bindPhoneLayout.setOnClickListener {
            // The callback runs only after a successful bind. It re-finds the views and marks the
            // phone row as bound and not clickable, as onResume does for a non-empty phone, but it
            // leaves lastLayout as it was.
            DialogHelper.showBindPhoneDialog(
                this, false, true
            ) {
                //绑定成功
                bindTick = findViewById(R.id.iv_certified_phone)
                bindTick.visibility = View.VISIBLE
                bindArrow = findViewById(R.id.tv_phone_state)
                bindArrow.visibility = View.GONE
                bindPhoneLayout = findViewById(R.id.cc_bind_phone_layout)
                bindPhoneLayout.isClickable = false
            }
        }

        //更换手机
        changePhoneButton = findViewById(R.id.cc_change_phone_button)
        changePhoneButton.setOnClickListener {
            // The callback receives the new number and shows it through stripPhonePrefix, the same
            // formatting onResume uses.
            DialogHelper.showChangePhoneDialog(
                this
            ) { newPhone ->
                //更换成功
                phoneNumText = findViewById(R.id.cc_phone_number)
                phoneNumText.text = TextFormatter.stripPhonePrefix(newPhone)
            }
        }


        // 跳转到真人认证界面
        livingCertLayout = findViewById(R.id.cc_living_cert_layout)
        // No result is read back here; the row's tick and arrow are refreshed by onResume when
        // this screen returns.
        livingCertLayout.setOnClickListener {
            LivingCertifyActivity.start(this)
        }

        //实名认证
        realNameCertLayout = findViewById(R.id.cc_real_name_cert_layout)
        realNameCertLayout.setOnClickListener {
            // The real-name screen opens unless the living-cert label is shown reading "未认证";
            // onResume hides that label once the user is body-verified.
            if (livingCertArrow.visibility == View.VISIBLE && livingCertArrow.text=="未认证"){
                ToastUtils.showShortToast("请先进行真人认证")
            }else{
                RealNameCertifyActivity.start(this)
            }

        }

        // 绑定微信
        bindWeChatLayout = findViewById(R.id.cc_bind_wechat_layout)
        bindWeChatLayout.setOnClickListener {
            // The install check and the auth request run only when the user taps the positive
            // button.
            DialogHelper.showChooseDialog(
                context = this,
                msg = "确认是否要绑定微信？",
                positive = "去绑定",
                onPositive = {
                    // 检测是否安装了微信
                    val wxApi = DestinyApplication.getInstance().getWechatApi()
                    if (!wxApi.isWXAppInstalled) {
                        ToastUtils.showShortToast("您还未安装微信客户端")
                    } else {
                        //生成一个唯一的字符串，赋值给 WXEntryActivity.tag 变量。
                        // 这个字符串由当前的系统时间（以毫秒为单位）与一个随机数用下划线连接而成
                        WXEntryActivity.tag =
                            System.currentTimeMillis().toString() + "_" + SecureRandom().nextInt(Int.MAX_VALUE)
                        //创建一个微信授权请求对象 req。授权请求所需的信息（scope 和 state）会被设置到这个对象中
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo" // 获取用户信息的权限范围
                        req.state = WXEntryActivity.tag // 唯一标识这次请求，用于微信回调时确认
                        // 发送微信授权请求
                        wxApi.sendReq(req)
                    }
                }
            )
        }

        // Every view field is assigned here, whether or not any row is clicked. onResume and both
        // event handlers read these lateinit fields, so this method must run before them or Kotlin
        // throws UninitializedPropertyAccessException.
        weChatBindTick = findViewById(R.id.iv_certified)
        weChatBindArrow = findViewById(R.id.tv_wechat_state)
        phoneNumText = findViewById(R.id.cc_phone_number)
        bindTick = findViewById(R.id.iv_certified_phone)
        bindArrow = findViewById(R.id.tv_phone_state)
        livingCertTick = findViewById(R.id.iv_certified_living)
        livingCertArrow = findViewById(R.id.tv_living_state)
        realNameCertTick = findViewById(R.id.iv_certified_name)
        realNameCertArrow = findViewById(R.id.tv_real_name_state)
        bindPhoneLayout = findViewById(R.id.cc_bind_phone_layout)
        changePhoneButton = findViewById(R.id.cc_change_phone_button)
        bindWeChatLayout = findViewById(R.id.cc_bind_wechat_layout)
        lastLayout = findViewById(R.id.last_layout)
        livingCertLayout = findViewById(R.id.cc_living_cert_layout)
        realNameCertLayout = findViewById(R.id.cc_real_name_cert_layout)
    }

    /**
     * 当前页面销毁时调用，用于完成收尾工作
     */
    override fun onDestroy() {
        super.onDestroy()
        // Each subscription is disposed only if it is still active, so the dispose call is never
        // repeated.
        if (!wechatSubscriber.isDisposed) {
            wechatSubscriber.dispose()
        }
        if (!systemNoticeSubscriber.isDisposed) {
            systemNoticeSubscriber.dispose()
        }
    }

    /**
     * 当Activity恢复到前台时调用
     * 在此方法中检查用户信息并更新UI状态
     */
    override fun onResume() {
        super.onResume()
        LogUtils.error("enter certify center")
        // When no user info is returned, the whole block is skipped and every row keeps its
        // previous or layout-default state.
        val userInfo = UserManager.getUserInfoOrLoad()
        if (userInfo != null) {
            //绑定手机
            if (userInfo.phone.isNotEmpty()) {
                bindTick.visibility = View.VISIBLE
                bindArrow.visibility = View.GONE
                bindPhoneLayout.isClickable = false
                lastLayout.visibility = View.VISIBLE
                phoneNumText.text = TextFormatter.stripPhonePrefix(userInfo.phone)
            } else {
                bindTick.visibility = View.GONE
                bindArrow.visibility = View.VISIBLE
                bindPhoneLayout.isClickable = true
                lastLayout.visibility = View.GONE
            }
            // 真人认证
            if (userInfo.isBody == 1) {
                livingCertTick.visibility = View.VISIBLE
                livingCertArrow.visibility = View.GONE
                livingCertLayout.isClickable = false
            } else {
                livingCertTick.visibility = View.GONE
                livingCertArrow.visibility = View.VISIBLE
                livingCertLayout.isClickable = true
            }
            // 实名认证
            if (userInfo.isReal == 1) {
                realNameCertTick.visibility = View.VISIBLE
                realNameCertArrow.visibility = View.GONE
                realNameCertLayout.isClickable = false
            } else {
                realNameCertTick.visibility = View.GONE
                realNameCertArrow.visibility = View.VISIBLE
                realNameCertLayout.isClickable = true
            }
            // A non-empty weChat string counts as bound, which is why the success handler stores
            // "wechat" through UserManager.setWeChat.
            if (userInfo.weChat.isNotEmpty()) {
                weChatBindTick.visibility = View.VISIBLE
                weChatBindArrow.visibility = View.GONE
                bindWeChatLayout.isClickable = false
            } else {
                weChatBindTick.visibility = View.GONE
                weChatBindArrow.visibility = View.VISIBLE
                bindWeChatLayout.isClickable = true
            }
        }
    }

    companion object {
        /**
         * Accepts any Context, but the slide transition is applied only when that context is an
         * Activity.
         */
        fun start(activity: Context) {
            activity.startActivity(Intent(activity, CertifyCenterActivity::class.java))
            if (activity is Activity) {
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
        }
    }


    /**
     * 订阅微信登录结果
     */
    override fun initView() {
    }

    override fun initData() {
        // The subscription receives every bus event and returns early for any type other than
        // WechatLogin.
        wechatSubscriber = RxBus.instance.observe().subscribeWithoutActivity({ event ->
                // 检查事件是否是微信登录事件
                if (event !is RxBus.WechatLogin) return@subscribeWithoutActivity
                // ERR_OK starts binding, while denial or cancel shows a toast and closes this
                // screen. Any other error code is ignored.
                when (event.result.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // 授权成功
                        if ((event.result as SendAuth.Resp).state == event.state) {
                            //显示加载对话框
                            DialogHelper.showLoadingDialog(
                                this@CertifyCenterActivity,
                                "绑定中..."
                            )
                            //请求绑定微信
                            ApiClient.ApiClientHelper.getApiService(this)?.bindWeChat(
                                JsonObject().apply {
                                    // The WeChat auth code from the response is the only property
                                    // in the request body.
                                    addProperty("code", (event.result as SendAuth.Resp).code)
                                }
                            )?.subscribeObserverWithActivity(
                                    this@CertifyCenterActivity,
                                    object : NetworkObserver(this) {
                                        // Closes the loading dialog opened before the request and
                                        // shows the error message passed to this callback.
                                        override fun onRequestFailed(
                                            errorCode: String,
                                            errorMsg: String,
                                            error: Throwable
                                        ) {
                                            DialogHelper.dismissLoadingDialog()
                                            ToastUtils.showShortToast(errorMsg)
                                        }

                                        // On success the loading dialog closes and the user's
                                        // WeChat value is set. The row is then marked bound and
                                        // made not clickable, matching onResume's handling of a
                                        // non-empty weChat.
                                        override fun onJsonObject(data: JsonObject) {
                                            DialogHelper.dismissLoadingDialog()
                                            ToastUtils.showShortToast("绑定微信成功")
                                            UserManager.setWeChat("wechat")
                                            weChatBindTick =
                                                findViewById(R.id.iv_certified)
                                            weChatBindTick.visibility = View.VISIBLE
                                            weChatBindArrow =
                                                findViewById(R.id.tv_wechat_state)
                                            weChatBindArrow.visibility = View.GONE
                                            bindWeChatLayout = findViewById(R.id.cc_bind_wechat_layout)
                                            bindWeChatLayout.isClickable = false
                                        }
                                    })
                        } else {
                            ToastUtils.showShortToast("绑定微信失败，请稍后再试")
                        }
                    }

                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        ToastUtils.showShortToast("绑定微信被拒绝")
                        // A denied authorization closes the screen, the same as a user cancel.
                        finish()
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        ToastUtils.showShortToast("用户取消微信绑定")
                        finish()
                    }

                    else -> {}
                }
            },
            { throwable ->

            }
        )

        //系统通知
        systemNoticeSubscriber = RxBus.instance.observe().subscribeWithoutActivity({ event ->
                if (event !is RxBus.SystemMessageInfo) return@subscribeWithoutActivity
                // A missing message or a missing jumpLink key gives null, which matches neither
                // branch. Only "<living>" and "<real_name>" change a row, and each resets that row
                // to the unverified look: arrow shown and clickable.
                when (event.message?.get("jumpLink")?.asString) {
                    "<living>" -> {
                        // Showing livingCertArrow again also re-enables the real-name click check
                        // against its "未认证" text.
                        livingCertTick.visibility = View.GONE
                        livingCertArrow.visibility = View.VISIBLE
                        livingCertLayout.isClickable = true
                    }

                    "<real_name>" -> {
                        realNameCertTick.visibility = View.GONE
                        realNameCertArrow.visibility = View.VISIBLE
                        realNameCertLayout.isClickable = true
                    }
                }
            },
            { throwable ->

            }
        )
    }

    /**
     * 该变量用于存储一个 View 对象，
     * 它可能在整个 Activity 的生命周期内被多次使用，
     * 因此使用全局变量，
     * 使用 lateinit 关键字表示该变量延迟初始化
     */
    //返回键
    private lateinit var backButton: ImageView

    //绑定手机背景
    private lateinit var bindPhoneLayout: LinearLayout

    //更换手机号按钮
    private lateinit var changePhoneButton: ImageView

    //手机号
    private lateinit var phoneNumText: TextView

    //绑定手机右边√号
    private lateinit var bindTick: ImageView

    //绑定手机右边>
    private lateinit var bindArrow: TextView

    //真人认证背景
    private lateinit var livingCertLayout: LinearLayout

    //真人认证右边√号
    private lateinit var livingCertTick: ImageView

    //真人认证右边>
    private lateinit var livingCertArrow: TextView

    //实名认证背景
    private lateinit var realNameCertLayout: LinearLayout

    //实名认证右边√号
    private lateinit var realNameCertTick: ImageView

    //实名认证右边>
    private lateinit var realNameCertArrow: TextView

    //绑定微信的整个画布
    private lateinit var bindWeChatLayout: LinearLayout

    //绑定微信的√号
    private lateinit var weChatBindTick: ImageView

    //绑定微信的>
    private lateinit var weChatBindArrow: TextView

    //已绑定手机时显示的布局
    private lateinit var lastLayout: LinearLayout
}
