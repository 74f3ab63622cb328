/*
 * Collects an Alipay account, validates it, and posts it with the current user's id to the addBank
 * endpoint, closing the screen on success. initView lays the status bar over the title bar.
 * initData fills the read-only real-name and id-card fields and wires the back and submit buttons.
 * A submit runs onSubmitClick, then submitAlipayAccount, whose loading dialog is dismissed by
 * either network callback. View lookups go through findCachedView, which memoizes them in
 * viewCache.
 */
package com.stone.destiny.activity.finance

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.TextFormatter as RegexValidator
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

class AddAlipayActivity : BaseActivity() {
    /**
     * Maps view ids to views already found; findCachedView fills it and clearViewCache empties it.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    public override fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up once and caches it by id.
    public override fun findCachedView(id: Int): View? {
        val cache = viewCache
        val cached = cache[id]
        if (cached != null) {
            return cached
        }
        val found = findViewById<View?>(id)
        // A missing id is not cached, so it is looked up again on every call.
        if (found == null) {
            return null
        }
        cache[id] = found
        return found
    }

    public override fun getContentLayoutId(): Int = R.layout.activity_add_alipay

    public override fun initData() {
        (findCachedView(R.id.backButton) as ImageView).setOnClickListener { view -> onCancelClick(this, view) }
        // With no user info, both fields show an empty string.
        val userInfo = UserManager.getUserInfoOrLoad()
        (findCachedView(R.id.realNameText) as TextView).text = userInfo?.realName ?: ""
        (findCachedView(R.id.alipayIdCardText) as TextView).text = userInfo?.idCard ?: ""
        (findCachedView(R.id.submitButton) as TextView).setOnClickListener { view -> onSubmitClick(this, view) }
    }

    public override fun initListener() {
    }

    public override fun initView() {
        val immersion = ImmersionBar.with(this, false)
        immersion.fitsSystemWindows(false)
        // With fitsSystemWindows off, ImmersionBar offsets only the title bar, so the status bar
        // draws over the screen's top.
        immersion.titleBar(findCachedView(R.id.titleBar) as FrameLayout)
        immersion.statusBarDarkFont(true)
        immersion.navigationBarDarkIcon(true)
        immersion.init()
    }

    private fun onCancelClick(activity: AddAlipayActivity, view: View) {
        activity.finish()
    }

    private fun onSubmitClick(activity: AddAlipayActivity, view: View) {
        val accountText = (activity.findCachedView(R.id.alipayAccountInput) as EditText).text.toString()
        activity.submitAlipayAccount(accountText)
    }

    private fun submitAlipayAccount(account: String) {
        // Checks run in order: empty input, then format. Each failure only shows a toast and sends
        // nothing.
        if (account.length == 0) {
            ToastUtils.showShortToast("请输入支付宝账号")
        } else if (!RegexValidator.isValidAccount(account)) {
            ToastUtils.showShortToast("格式不正确，请重新确认支付宝账号是否输入准确")
        } else {
            DialogHelper.showLoadingDialog(this, "加载中...")
            val apiService = ApiClient.getApiService(this)
            if (apiService != null) {
                val jsonBody = JsonObject()
                val userInfo = UserManager.getUserInfoOrLoad()
                // Gson stores a JSON null for userId when no user info is available.
                jsonBody.addProperty("userId", userInfo?.id)
                jsonBody.addProperty("payNum", account)
                jsonBody.addProperty("payType", "ALIPAY")
                // If addBank returns null, no request is made.
                apiService.addBank(jsonBody)?.let { call ->
                    call.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                        public override fun onJsonObject(data: JsonObject) {
                            DialogHelper.dismissLoadingDialog()
                            // A reply carrying msg and a code other than "200" is shown and keeps
                            // the screen open; any other reply counts as success and closes it.
                            if (!data.isJsonNull && data.has("msg") && data.get("code")?.asString != "200") {
                                // For example, {"code":"500","msg":"bad"} toasts "bad".
                                // {"code":"200","msg":"ok"}, or any reply without msg, finishes
                                // the activity.
                                ToastUtils.showShortToast(data.get("msg").getAsString())
                            } else {
                                finish()
                            }
                        }

                        // Request failures dismiss the dialog and toast the message, leaving the
                        // screen open so the user can retry.
                        public override fun onRequestFailed(code: String, message: String, throwable: Throwable) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(message)
                        }
                    })
                }
            }
        }
    }

    class AddAlipayNavigator {
        fun start(context: Context) {
            context.startActivity(Intent(context, AddAlipayActivity::class.java))
        }
    }

    companion object {
        /**
         * Callers open the screen with navigator.start(context); no extras are passed and no
         * result is returned.
         */
        val navigator: AddAlipayNavigator = AddAlipayNavigator()
    }
}
