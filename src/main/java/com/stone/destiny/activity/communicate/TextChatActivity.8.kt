package com.stone.destiny.activity.communicate

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import app.support.GuardJsBridge
import host.LiveHostView
import tang.hlcc.chuchu.R
import session.ChatSession
import toast.ToastUtils
import java.util.LinkedHashMap

class TextChatActivity : BaseActivity() {
    companion object {
        const val GIFT_MESSAGE_TAG = "<[message_gift]>"
        private const val CUSTOMER_SERVICE_KEY = "customer_service"
        /**
         * Lives in the companion object, so one value is shared by every TextChatActivity in the
         * process.
         */
        var channelName: String = ""

        /**
         * Resolves "back_main" in priority order: a LiveHostView's own answer, then the launching
         * activity's "back_main" extra, then the backMain argument. Launches only after
         * UserManager.fetchUserInfoThen invokes its callback.
         */
        fun startChatFromContext(activity: Context, userInfo: NimUserInfo, linkCustomer: Boolean = false, backMain: Boolean = true) {
            UserManager.fetchUserInfoThen(userInfo.account) {
                var isBackMain = backMain
                if (activity is LiveHostView) {
                    isBackMain = activity.shouldBackMain()
                } else if (activity is Activity) {
                    activity.intent?.getBooleanExtra("back_main", isBackMain)?.let { isBackMain = it }
                }
                Intent(activity, TextChatActivity::class.java).apply {
                    putExtra("info", userInfo)
                    putExtra(CUSTOMER_SERVICE_KEY, linkCustomer)
                    putExtra("back_main", isBackMain)
                }.also {
                    activity.startActivity(it)
                    if (activity is Activity) {
                        // Transition animations can only be overridden on an Activity; other
                        // contexts start the chat with the default animation.
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
                    }
                }
            }
        }

        fun startChatFromService(
            service: Service, userInfo: NimUserInfo, channelName: String = "", backMain: Boolean = true
        ) {
            UserManager.fetchUserInfoThen(userInfo.account) {
                val chatIntent = Intent(service, TextChatActivity::class.java).apply {
                    putExtra("info", userInfo)
                    putExtra("channel_name", channelName)
                    putExtra("back_main", backMain)
                    // A Service is not an activity context, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                service.startActivity(chatIntent)
            }
        }

        // Consumes long clicks on the web view.
        private fun onWebViewLongClick(v: View): Boolean {
            // Returning true consumes the long click, so the WebView shows no default long-press
            // behaviour such as text selection.
            return true
        }
    }

    private var autoScroll = true
    private var callDisposable: ChatSession? = null
    private lateinit var mChatUserInfo: NimUserInfo
    private var chatConfig: JsonObject? = null
    private var maxUnreadRatio = 0f

    private val tabTitles = arrayOf("消息", "关注", "在线")

    private var hasNewMessage = false

    private var customerServiceMode = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        ImmersionBar.u3(this, false).apply {
            T(true)
            H2(R.color.color_background_major)
            v1(R.color.color_background_major)
            U2(true)
            H1(true)
            b1()
        }

        (findCachedView(R.id.wv_view) as WebView).settings.apply {
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        (findCachedView(R.id.wv_view) as WebView).clearCache(true)
        (findCachedView(R.id.wv_view) as WebView).setOnLongClickListener(::onWebViewLongClick)
        (findCachedView(R.id.wv_view) as WebView).clearHistory()
        (findCachedView(R.id.wv_view) as WebView).clearFormData()
        (findCachedView(R.id.wv_view) as WebView).setBackgroundColor(0)
        (findCachedView(R.id.wv_view) as WebView).background.alpha = 0
        (findCachedView(R.id.wv_view) as WebView).clearCache(true)
        (findCachedView(R.id.wv_view) as WebView).webViewClient = object : WebViewClient() {
            // The view is only made visible and sent data once the page has loaded, so the bridge
            // call reaches a ready page.
            override fun onPageFinished(view: WebView, url: String) {
                LogUtils.error("加载完成 url = $url")
                DialogHelper.dismissLoadingDialog()
                (findCachedView(R.id.wv_view) as WebView).isVisible = true
                GuardJsBridge.returnGuardInfo(findCachedView(R.id.wv_view) as WebView, getCommunicationInfo(), getGuardInfo())
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                webViewReady = true
            }
        }
        (findCachedView(R.id.wv_view) as WebView).addJavascriptInterface(
            GuardJsBridge.WebJsHandler(this, object : GuardJsBridge.GuardCallback {
                override fun onClose() {
                    (findCachedView(R.id.wv_view) as WebView).isVisible = false
                }

                override fun onGuardData(data: JsonObject) {
                    // When blocked, the data is dropped and the web view stays visible.
                    if (isBlocked()) return
                    (findCachedView(R.id.wv_view) as WebView).isVisible = false
                    // The page must send "isActive", "day" and "key" as numbers. A missing key or
                    // a non-numeric value throws here.
                    if (data["isActive"].asInt == 1) {
                        forwardScrollUpdate(data["day"].asInt, data["key"].asInt)
                    } else UserManager.sendGuardInviteMessage(
                        mChatUserInfo.account, getGuardInfo(), data["day"].asInt, data["key"].asInt, SendMessageCallback(this@TextChatActivity)
                    )
                }

                override fun onInfoRequested() {
                    webViewReady = false
                    GuardJsBridge.returnGuardInfo(findCachedView(R.id.wv_view) as WebView, getCommunicationInfo(), getGuardInfo())
                }
            }), "destiny"
        )

        // When the intent has no "back_main" extra, this defaults to true.
        autoScroll = intent.getBooleanExtra("back_main", true)

        // API 33 added the typed getSerializableExtra overload. Older releases only have the
        // untyped one, so the result is cast.
        mChatUserInfo = try {
            (if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra("info", NimUserInfo::class.java)
            } else {
                intent.getSerializableExtra("info")
            }) as NimUserInfo
        } catch (e: Exception) {
            ToastUtils.showShortToast("该用户信息出错，请稍后再试")
            finish()
            return
        }
        // Any one of the three conditions is enough to switch to customer-service mode.
        customerServiceMode = intent.getBooleanExtra(CUSTOMER_SERVICE_KEY, false) || UserManager.getSessionActive() || mChatUserInfo.name.contains("customerService")

        if (customerServiceMode) {
            (findCachedView(R.id.tv_chat_tip) as TextView).isVisible = false
            (findCachedView(R.id.iv_chat_action) as ImageView).isVisible = false
            (findCachedView(R.id.rv_chat_quick) as RecyclerView).isVisible = false
            (findCachedView(R.id.tv_chat_status) as TextView).visibility = View.INVISIBLE
            (findCachedView(R.id.ll_chat_tools) as LinearLayout).isVisible = false
            (findCachedView(R.id.tv_chat_left) as TextView).visibility = View.INVISIBLE
            (findCachedView(R.id.tv_chat_right) as TextView).visibility = View.INVISIBLE
        }
    }

    private var lastItemIndex = -1

    override fun setHideKeyboardOnTouch(flag: Boolean) {
        hasNewMessage = flag
    }

    override fun clearViewCache() {
        viewCache24.clear()
    }

    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    var viewCache24: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Only non-null lookups are cached, so an id that is absent now is looked up again on the next
     * call. Cached views stay in the map until clearViewCache runs.
     */
    override fun findCachedView(id: Int): View? = viewCache24[id] ?: findViewById<View>(id)?.also {
        viewCache24[id] = it
    }

    override fun getLayoutId(): Int = R.layout.activity_text_chat
}
