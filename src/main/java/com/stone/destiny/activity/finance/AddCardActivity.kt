/*
 * Collects bank card details, lets the user pick a bank in ChooseBankActivity, and posts
 * everything to the addBank endpoint, returning RESULT_OK to the caller on success. The navigator
 * starts it for a result with a slide animation. initData wires the buttons, and initListener
 * fills the real-name and id-card fields from UserManager. The chosen bank comes back as JSON. Its
 * name becomes bankText's text and its code becomes bankText's tag, and both are read at submit
 * time. onConfirmClick validates the input before submitBankCard shows a loading dialog that
 * either network callback dismisses.
 */
package com.stone.destiny.activity.finance

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

class AddCardActivity : BaseActivity() {
    /**
     * Used both to launch ChooseBankActivity and to recognise its reply in onActivityResult.
     */
    private val requestCode: Int = 1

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

    public override fun getContentLayoutId(): Int = R.layout.activity_add_card

    public override fun initData() {
        (findCachedView(R.id.backButton) as ImageView).setOnClickListener { view -> onCloseClick(this, view) }
        (findCachedView(R.id.bankText) as TextView).setOnClickListener { view -> onBankClick(this, view) }
        (findCachedView(R.id.submitButton) as TextView).setOnClickListener { view -> onConfirmClick(this, view) }
    }

    public override fun onActivityResult(requestID: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestID, resultCode, data)
        // -1 is Activity.RESULT_OK. A cancelled pick or another request code leaves the bank
        // fields as they were.
        if (requestID == requestCode && resultCode == -1) {
            // Expects the "data" extra to hold a JSON object with string bankCn and bankCode.
            // Parsing or the get calls throw if the extra is absent or lacks those keys.
            val bankJson = JsonParser.parseString(data?.getStringExtra("data")).asJsonObject
            (findCachedView(R.id.bankText) as TextView).text = bankJson.get("bankCn").asString
            (findCachedView(R.id.bankText) as TextView).tag = bankJson.get("bankCode").asString
        }
    }

    public override fun initListener() {
        // With no user info, both fields keep their layout text.
        val userInfo = UserManager.getUserInfoOrLoad()
        if (userInfo != null) {
            (findCachedView(R.id.realNameText) as TextView).text = userInfo.realName
            (findCachedView(R.id.bankIdCardText) as TextView).text = userInfo.idCard
        }
    }

    public override fun initView() {
        val immersion = ImmersionBar.with(this, false)
        // Unlike the Alipay screen, the window fits system windows and the bars get explicit
        // colours.
        immersion.fitsSystemWindows(true)
        immersion.statusBarColor(R.color.color_background_major)
        immersion.navigationBarColor(R.color.color_background_minor)
        immersion.statusBarDarkFont(true)
        immersion.navigationBarDarkIcon(true)
        immersion.init()
    }

    private fun onCloseClick(activity: AddCardActivity, view: View) {
        activity.finish()
    }

    private fun onBankClick(activity: AddCardActivity, view: View) {
        // The picked bank arrives through onActivityResult with this same request code.
        ChooseBankActivity.start(activity, activity.requestCode)
    }

    private fun onConfirmClick(activity: AddCardActivity, view: View) {
        val cardNumber = (activity.findCachedView(R.id.cardNumberInput) as EditText).text.toString()
        // Checks run in order: card number, bank, reserved phone. The first empty one shows a
        // toast and stops. For example, an empty card number with a bank chosen only toasts the
        // card-number prompt.
        if (cardNumber.length == 0) {
            ToastUtils.showShortToast("请输入银行卡号")
            return
        }
        // This text is the bankCn set from the chosen bank.
        val bankName = (activity.findCachedView(R.id.bankText) as TextView).text.toString()
        if (bankName.length == 0) {
            ToastUtils.showShortToast("请选择银行")
        } else {
            val signPhone = (activity.findCachedView(R.id.reservedPhoneInput) as EditText).text.toString()
            if (signPhone.length == 0) {
                ToastUtils.showShortToast("请输入预留手机号")
            } else {
                // The bank code is the tag set in onActivityResult. In Kotlin, a null tag's
                // toString() yields the string "null".
                activity.submitBankCard((activity.findCachedView(R.id.bankText) as TextView).tag.toString(), bankName, cardNumber, signPhone)
            }
        }
    }

    private fun submitBankCard(bankCode: String, bankName: String, payNum: String, signPhone: String) {
        DialogHelper.showLoadingDialog(this, "添加中...")
        val apiService = ApiClient.getApiService(this)
        if (apiService != null) {
            val jsonBody = JsonObject()
            jsonBody.addProperty("bankCode", bankCode)
            jsonBody.addProperty("bankName", bankName)
            // idCard and realName are read from the text views that initListener filled. openOrg
            // and payType are fixed values.
            jsonBody.addProperty("idCard", (findCachedView(R.id.bankIdCardText) as TextView).text.toString())
            jsonBody.addProperty("openOrg", "openBank")
            jsonBody.addProperty("payNum", payNum)
            jsonBody.addProperty("payType", "BANK")
            jsonBody.addProperty("realName", (findCachedView(R.id.realNameText) as TextView).text.toString())
            jsonBody.addProperty("signPhone", signPhone)
            val userInfo = UserManager.getUserInfoOrLoad()
            // Gson stores a JSON null for userId when no user info is available.
            jsonBody.addProperty("userId", userInfo?.id)
            // If addBank returns null, no request is made.
            apiService.addBank(jsonBody)?.let { call ->
                call.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    public override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        // The msg is toasted for every reply. For example,
                        // {"code":"500","msg":"x"} toasts "x" and stays open, while code "200"
                        // also sets the result and finishes.
                        ToastUtils.showShortToast(data.get("msg").getAsString())
                        if (data.get("code").getAsString() == "200") {
                            // -1 is RESULT_OK, which tells the caller that started this screen for
                            // a result that a card was added.
                            setResult(-1)
                            finish()
                        }
                    }

                    // Request failures dismiss the dialog and toast the message, leaving the
                    // entered details for a retry.
                    public override fun onRequestFailed(code: String, message: String, throwable: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(message)
                    }
                })
            }
        }
    }

    class AddCardNavigator {
        fun start(activity: BaseActivity, requestCode: Int) {
            // The caller's requestCode comes back in its onActivityResult, with RESULT_OK only
            // after a successful add.
            activity.startActivityForResult(Intent(activity, AddCardActivity::class.java), requestCode)
            // Slides the new screen in from the right while the caller slides out to the left.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    companion object {
        val navigator: AddCardNavigator = AddCardNavigator()
    }
}
