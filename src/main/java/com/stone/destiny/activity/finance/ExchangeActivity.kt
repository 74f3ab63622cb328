/*
 * Runs an exchange screen that turns a user's gold balance into a cash withdrawal at one of seven
 * fixed levels, paid to either an ALIPAY account or a bank card. Setup checks that an exchange
 * password exists, then fetches which levels are enabled. A tap on a payment method runs
 * confirmExchange, which checks agreement, certification, selection and balance, then loads the
 * account for that method. After an account is chosen, a password dialog gates submitExchange,
 * which posts the withdrawal and refreshes levels and gold. refreshGold and loadExchangeLevels
 * retry on a timer until they get a response, and onActivityResult resumes the flow after screens
 * opened for a result.
 */
package com.stone.destiny.activity.finance

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ExchangeGridAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.RxTimers
import app.toast.ToastUtils
import com.gyf.immersionbar.ktx.immersionBar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.activity.info.AccountRecordActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

/**
 * Screen state is kept in the fields below. The method fields payType and the adapter selection
 * must both be set before an exchange request can be built.
 */
class ExchangeActivity : BaseActivity() {
    private var agreementChecked = false
    private var passwordDialog: AlertDialog? = null
    private lateinit var exchangeAdapter: ExchangeGridAdapter
    /**
     * The literal string "null" marks that no payment method has been picked yet; confirmExchange
     * compares against it, and the click handlers replace it with "alipay" or "bank_card".
     */
    private var payType: String = "null"
    /**
     * These request codes route results in onActivityResult; requestSetPassword is also handed to
     * the identity-verify dialog.
     */
    private val requestAddCard = 1
    private val requestSetPassword = 2
    private val requestRecord = 3
    /**
     * Each Triple holds the withdrawMoney value, the goldAmt value and an enabled flag; gold is
     * always 100 times the money, so index 3 sends 200 and costs 20000 gold. Only the first three
     * flags are ever updated from the server, so the last four keep their initial false.
     */
    private val exchangeLevels = arrayListOf(
        Triple("30", "3000", false),
        Triple("50", "5000", false),
        Triple("100", "10000", false),
        Triple("200", "20000", false),
        Triple("500", "50000", false),
        Triple("1000", "100000", false),
        Triple("2000", "200000", false))

    /**
     * Asks for the exchange password and, once it is verified, submits the exchange for the given
     * account; onSuccess is passed through to submitExchange.
     */
    private fun showPasswordDialog(account: String, accountType: String, onSuccess: (() -> Unit)? = null) {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the password
        // is entered.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The second callback captures the dialog in passwordDialog so that onActivityResult can
        // dismiss it when requestSetPassword comes back.
        DialogHelper.showIdentityVerify(this, "", "请输入兑换密码", requestSetPassword,
                { submitExchange(account, accountType, onSuccess) },
                { passwordDialog = it })
    }

    /**
     * Prompts the user to set an exchange password unless the loaded profile explicitly reports
     * firstSetPassword as false; a null profile or a null flag also leads to the prompt.
     */
    private fun checkExchangePassword() {
        UserManager.getUserInfoOrLoad()?.let {
            if (it.firstSetPassword == false) return
        }
        // Both refusal buttons in this chain close the screen, so the user cannot stay here
        // without a password.
        DialogHelper.showChooseDialog(this, "为保障您的资产安全，请先设置兑换密码", "开始设置",
                {
                    // Setting a password needs a completed real-name check first; any isReal value
                    // other than 1, including a missing profile, sends the user to the
                    // certification center instead.
                    if (UserManager.getUserInfoOrLoad()?.isReal != 1) {
                        DialogHelper.showChooseDialog(this@ExchangeActivity,
                                "您还没有完成认证流程，请先在<认证中心>完成认证",
                                "前往认证中心",  {
                            CertifyCenterActivity.start(this@ExchangeActivity)
                            finish()
                        }, "暂不设置", { finish() })
                        return@showChooseDialog
                    }

                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    // After the password dialog finishes, the check runs again, so the prompt
                    // repeats until the profile reports firstSetPassword as false.
                    DialogHelper.showSetExchangePasswordDialog(this, false) {
                        checkExchangePassword()
                    }
                },
                "暂不设置",  { finish() })
    }

    /**
     * Posts the withdrawal for the level currently selected in the adapter. It shows a loading
     * dialog that each response callback dismisses.
     */
    private fun submitExchange(account: String, accountType: String, onSuccess: (() -> Unit)? = null) {
        DialogHelper.showLoadingDialog(this, "申请中...")
        // The selected position indexes exchangeLevels directly; confirmExchange has already
        // rejected -1 before this point is reached.
        val selectedLevel = exchangeLevels[exchangeAdapter.getSelectedPosition()]
        ApiClient.getApiService(this)?.let { api ->
            JsonObject().apply {
                val userId = UserManager.getUserInfoOrLoad()?.id
                val timestamp = System.currentTimeMillis()
                addProperty("account", account)
                addProperty("accountType", accountType)
                addProperty("applyDate", timestamp)
                addProperty("goldAmt", selectedLevel.second)
                // The trade number joins user id and request time, so user 7 at timestamp 123456
                // gives "7-123456", and the same timestamp is also sent as applyDate.
                addProperty("tradeNo", "$userId-$timestamp")
                addProperty("userId", userId)
                addProperty("withdrawMoney", selectedLevel.first)
                api.drawPay(this)?.let { observable ->
                    observable.subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                        override fun onJsonObject(data: JsonObject) {
                            DialogHelper.dismissLoadingDialog()
                            LogUtils.error("data = $data")
                            // onSuccess runs before the response code is checked, so any
                            // caller-provided dialog closes on both accepted and rejected
                            // responses.
                            onSuccess?.invoke()
                            // Only code "200" counts as accepted; it shows the waiting prompt and
                            // reloads the level flags and balance, while any other code shows the
                            // server's msg text.
                            if (data["code"].asString == "200") {
                                DialogHelper.showBigPrompt(this@ExchangeActivity, "兑换申请", ResourcesCompat.getDrawable(resources, tang.hlcc.chuchu.R.mipmap.icn_dialog_waiting, null), "兑换申请已提交，\n您的兑换金额将会在3个工作日内完成打款。\n如有异常，请咨询在线客服。\n\n", "确认")
                                loadExchangeLevels()
                                refreshGold()
                            } else ToastUtils.showShortToast(data["msg"].asString)
                        }
                    })
                }
            }
        }
    }

    /**
     * Fetches the stored ALIPAY account and opens a form prefilled with the profile's real name
     * and ID card. Saving the form stores the account and then goes on to the password step.
     */
    private fun loadAlipayAccount() {
        ApiClient.getApiService(this)?.let { api ->
            JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("type", "ALIPAY")
                api.getBankInfo(this)?.let { observable ->
                    observable.subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                        override fun onJsonArray(data: JsonArray) {
                            DialogHelper.dismissLoadingDialog()
                            // An empty result array leaves the account field blank; otherwise only
                            // the first entry's payNum is used.
                            DialogHelper.showAlipayAccountDialog(this@ExchangeActivity, "添加支付宝信息",
                                UserManager.getUserInfoOrLoad()?.realName ?: "",
                                UserManager.getUserInfoOrLoad()?.idCard ?: "",
                                if (data.size() == 0) "" else data[0].asJsonObject["payNum"].asString)
                            {
                                // account is the value entered in the form; dialog is that form,
                                // which stays open until the exchange request gets a response.
                                account, dialog ->
                                DialogHelper.showLoadingDialog(this@ExchangeActivity, "加载中...")
                                ApiClient.getApiService(this@ExchangeActivity)?.let { api ->
                                    JsonObject().apply {
                                        addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                                        addProperty("payNum", account)
                                        addProperty("payType", "ALIPAY")
                                        api.addBank(this)?.let { observable ->
                                            observable.subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                                                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                                    DialogHelper.dismissLoadingDialog()
                                                    ToastUtils.showShortToast(errorMsg)
                                                }

                                                override fun onJsonObject(data: JsonObject) {
                                                    DialogHelper.dismissLoadingDialog()

                                                    // The form dialog is closed from submitExchange's
                                                    // onSuccess, after the exchange request itself
                                                    // returns.
                                                    showPasswordDialog(account, "ALIPAY") { dialog.dismiss() }
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Fetches saved bank cards and either offers to add one or lets the user choose among them
     * before the password step.
     */
    private fun loadBankCards() {
        ApiClient.getApiService(this)?.let { api ->
            JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("type", "BANK")
                api.getBankInfo(this)?.let { observable ->
                    observable.subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                        override fun onJsonArray(data: JsonArray) {
                            DialogHelper.dismissLoadingDialog()
                            val cards = ArrayList<JsonObject>()
                            data.forEach { cards.add(it.asJsonObject) }
                            // Adding a card is started for a result, so a successful return runs
                            // confirmExchange again with payType still "bank_card".
                            if (cards.isEmpty()) DialogHelper.showChooseDialog(this@ExchangeActivity,
                                    "您尚未添加银行卡，是否现在就去添加银行卡？",
                                    "这就去",
                                    { AddCardActivity.navigator.start(this@ExchangeActivity, requestAddCard) },
                                    "稍后再说")
                            else {
                                DialogHelper.showChooseCardDialog(this@ExchangeActivity, cards) {
                                    // The chosen card's payNum becomes the account for the
                                    // exchange, with no onSuccess callback.
                                    showPasswordDialog(it["payNum"].asString, "BANK")
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Validates in a fixed order: agreement, certification, level selection, payment method, then
     * balance; the first failing check shows its message and stops.
     */
    private fun confirmExchange() {
        if (!agreementChecked) {
            ToastUtils.showShortToast("请先同意协议")
            return
        }

        if (!checkRealNameStatus()) return

        // -1 means no grid item is selected in the adapter.
        val p = exchangeAdapter.getSelectedPosition()
        if (p == -1) ToastUtils.showShortToast("请先选择要兑换金额")
        else if (payType == "null") ToastUtils.showShortToast("请先选择要兑换方式")
        else {
            try {
                // The balance is read back from the gold TextView, so it must hold a plain
                // integer; with "5000" shown and index 4 chosen, 50000 > 5000 gives the
                // insufficient-gold dialog.
                if (exchangeLevels[p].second.toInt() > findViewById<TextView>(R.id.tv_gold).text.toString().toInt()) {
                    DialogHelper.showCancelAccountDialog(this, "您当前可兑换的金币不足")
                    return
                }
            } catch (e: NumberFormatException) {
                // Reached when the view still shows the placeholder text that refreshGold writes
                // while a request is pending.
                DialogHelper.showCancelAccountDialog(this, "当前可兑换的金币更新中，请稍后再试")
                return
            }
            // This loading dialog is dismissed inside the response callbacks of loadAlipayAccount
            // or loadBankCards.
            DialogHelper.showLoadingDialog(this, "加载中...")
            when (payType) {
                "alipay" -> loadAlipayAccount()
                "bank_card" -> loadBankCards()
            }
        }
    }

    /**
     * Sets a placeholder in the gold view, then asks the server for the exchangeable gold and
     * writes tocashGold into that view.
     */
    private fun refreshGold() {
        findViewById<TextView>(R.id.tv_gold).text = "更新中..."
        // Stays false when there is no API service or the request could not be built, which
        // triggers the retry below; a failed request also retries, so attempts continue until one
        // succeeds.
        var subscribe = false
        ApiClient.getApiService(this)?.let { api ->
            JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                api.getGoldInfo(this)?.run {
                    subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            RxTimers.startCountdown(1) { refreshGold() }
                        }

                        override fun onJsonObject(data: JsonObject) {
                            findViewById<TextView>(R.id.tv_gold).text = data["tocashGold"].asString
                        }
                    })
                    subscribe = true
                }
            }
        }
        if (!subscribe) RxTimers.startCountdown(1) { refreshGold() }
    }

    /**
     * Fetches which of the first three levels are enabled and pushes the updated list to the
     * adapter, retrying on a timer the same way refreshGold does.
     */
    private fun loadExchangeLevels() {
        var subscribe = false
        ApiClient.getApiService(this)?.let { api ->
            JsonObject().apply {
                // The session id is the user id with the current time appended, so it changes on
                // each call.
                addProperty("sessionId", UserManager.getUserInfoOrLoad()?.id + "" + System.currentTimeMillis())
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                api.isPayEnable(this)?.run {
                    subscribeObserverWithActivity(this@ExchangeActivity, object : NetworkObserver(this@ExchangeActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            RxTimers.startCountdown(1) { loadExchangeLevels() }
                        }

                        override fun onJsonObject(data: JsonObject) {
                            // The fields isThirty, isFifty and isHundred map to indices 0, 1 and
                            // 2; other indices are left unchanged.
                            exchangeLevels[0] = Triple("30", "3000", data["isThirty"].asBoolean)
                            exchangeLevels[1] = Triple("50", "5000", data["isFifty"].asBoolean)
                            exchangeLevels[2] = Triple("100", "10000", data["isHundred"].asBoolean)
                            exchangeAdapter.replaceItems(exchangeLevels)
                        }
                    })
                    subscribe = true
                }
            }
        }
        if (!subscribe) RxTimers.startCountdown(1) { loadExchangeLevels() }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onAlipayClick(view: View) {
        // Choosing a method records it and starts validation straight away; the choice persists
        // for later onActivityResult retries.
        payType = "alipay"
        confirmExchange()
    }

    private fun onBankClick(view: View) {
        payType = "bank_card"
        confirmExchange()
    }

    /**
     * Toggles both the stored flag and the checkbox image.
     */
    private fun onAgreementClick(view: View) {
        setAgreementChecked(!agreementChecked)
    }

    /**
     * Opens a menu whose selected label picks the target screen; any label other than the first
     * two opens the settlement records.
     */
    private fun onRecordClick(view: View) {
        DialogHelper.showCardListDialog(this, arrayListOf("兑换设置", "兑换记录", "结算记录"), false) {
            if (it == "兑换设置")
                ExchangeSettingActivity.start(this)
            else if (it == "兑换记录")
                AccountRecordActivity.startForResult(this, AccountRecordActivity.Type.EXCHANGE, requestRecord)
            else
                AccountRecordActivity.start(this, AccountRecordActivity.Type.SETTLEMENT)
        }
    }

    //第一步：检测活体认证
    //第二步：检测实名认证
    //第三步：检测手机号认证
    private fun checkRealNameStatus(): Boolean {
        // Only the value 0 blocks isBody or isReal, so other values pass; the first failing step
        // shows its own prompt and returns false.
        UserManager.getUserInfoOrLoad()?.run {
            when {
                isBody == 0 -> {
                    DialogHelper.showChooseDialog(this@ExchangeActivity, "请现在认证中心完成真人认证", "立刻去",
                            { CertifyCenterActivity.start(this@ExchangeActivity) }, "稍后再去")
                    return false
                }
                isReal == 0 -> {
                    DialogHelper.showChooseDialog(this@ExchangeActivity, "请现在认证中心完成实名认证", "立刻去",
                            { CertifyCenterActivity.start(this@ExchangeActivity) }, "稍后再去")
                    return false
                }
                phone.isEmpty() -> {
                    DialogHelper.showChooseDialog(this@ExchangeActivity, "请现在认证中心完成手机号认证", "立刻去",
                            { CertifyCenterActivity.start(this@ExchangeActivity) }, "稍后再去")
                    return false
                }
                else -> return true
            }
        }
        // Reached only when no user profile could be obtained.
        ToastUtils.showShortToast("获取用户资料异常，请重新登录后再试")
        return false
    }

    /**
     * Keeps the image and agreementChecked in step, since confirmExchange reads only the flag.
     */
    private fun setAgreementChecked(checked: Boolean) {
        findViewById<ImageView>(R.id.iv_agree).setImageResource(if (checked) tang.hlcc.chuchu.R.mipmap.icn_checked_green else tang.hlcc.chuchu.R.mipmap.icon_unchecked_empty)
        agreementChecked = checked
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClick)
        findViewById<TextView>(R.id.tv_alipay).setOnClickListener(this::onAlipayClick)
        findViewById<TextView>(R.id.tv_bank_card).setOnClickListener(this::onBankClick)
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this::onAgreementClick)
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this::onRecordClick)
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled child screen leaves this screen
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            requestAddCard -> {
                // Retries with the stored payType, which then reloads the card list that now
                // includes the new card.
                confirmExchange()
            }
            requestSetPassword -> {
                // Closes the pending password dialog before offering to set the password.
                passwordDialog?.dismiss()
                DialogHelper.showSetExchangePasswordDialog(this, false)
            }
            requestRecord -> refreshGold()
        }
    }

    override fun initData() {
        // The balance passed by start is shown until refreshGold replaces it; a missing extra
        // shows "0".
        findViewById<TextView>(R.id.tv_gold).text = intent.getStringExtra(KEY_GOLD) ?: "0"
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text = SpannableStringBuilder().apply {
            append("已阅读并同意《灵活就业合作伙伴协议》")
            // Both spans cover characters 6 to 18: the six-character lead-in comes first and the
            // bracketed agreement title spans the next twelve, so only the title is clickable and
            // colored.
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    WebActivity.start(this@ExchangeActivity, "http://www.partner-portal.example/homepage/agreement/partnerService.html")
                }
            }, 6, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null)), 6, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The adapter first shows the initial list with every level disabled, until
        // loadExchangeLevels replaces the flags.
        exchangeAdapter = ExchangeGridAdapter(this)
        findViewById<RecyclerView>(R.id.rv_exchange).adapter = exchangeAdapter
        exchangeAdapter.replaceItems(exchangeLevels)

        // The password check runs before the level request is sent, and its dialog may close the
        // screen.
        checkExchangePassword()

        loadExchangeLevels()
    }

    override fun initView() {
        immersionBar {
            fitsSystemWindows(false)
            titleBar(findViewById<FrameLayout>(R.id.fl_title_bar))
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_exchange
    }

    companion object {
        private const val KEY_GOLD = "gold"

        /**
         * goldCount is passed as a string and shown as the starting balance by initData.
         */
        fun start(activity: BaseActivity, goldCount: String) {
            val intent = Intent(activity, ExchangeActivity::class.java)
            intent.putExtra(KEY_GOLD, goldCount)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
