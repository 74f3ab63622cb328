/*
 * Shows one exchange request, passed in as JSON, and lets the user cancel it while it awaits
 * review. A caller opens the screen through start, which puts the JsonObject's text into the
 * intent. initListener parses that text into mData and fills the account, status, amount, rate and
 * time labels from it. initData wires the back and cancel buttons, and a confirmed cancel sends
 * tradeNo and the user id to cancelDraw, then returns RESULT_OK and finishes. The cancel handler
 * reads mData, so it works only after initListener has assigned it.
 */
package com.stone.destiny.activity.info

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class ExchangeDetailActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen for a result, so the caller gets requestCode back in onActivityResult,
         * and plays the slide-in transition.
         */
        fun start(activity: BaseActivity, data: JsonObject, requestCode: Int) {
            val intent = Intent(activity, ExchangeDetailActivity::class.java)
            // The record travels as JSON text under DATA_EXTRA, and initListener parses it back
            // into an object.
            intent.putExtra(DATA_EXTRA, data.toString())
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        /**
         * Key shared by start, which writes the extra, and initListener, which reads it.
         */
        private const val DATA_EXTRA = "data"
    }

    /**
     * The exchange record parsed from the intent; initListener fills it and the cancel request
     * reads tradeNo from it.
     */
    private lateinit var mData: JsonObject

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // initListener makes this button visible only for status "00". The confirm callback below
        // runs the cancel request.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // 取消申请
            DialogHelper.showBigPrompt(
                this,
                "取消申请",
                ResourcesCompat.getDrawable(resources, R.mipmap.icn_dialog_warning, null),
                "取消申请后，\n金币会退回您的可兑换账户。\n是否确认去取消本次兑换",
                "取消",
                null,
                "确定",
                {
                    // Both observer callbacks dismiss this loading dialog, on failure and on
                    // success.
                    DialogHelper.showLoadingDialog(this, "取消中...")
                    val apiService = ApiClient.getApiService(this)
                    if (apiService != null) {
                        val requestData = JsonObject()
                        requestData.addProperty("tradeNo", mData["tradeNo"].asString)
                        // Because of the safe call, a missing user info yields a null userId.
                        requestData.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                        apiService.cancelDraw(requestData)
                            ?.subscribeObserverWithActivity(this, object : NetworkObserver(this@ExchangeDetailActivity) {
                                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                    DialogHelper.dismissLoadingDialog()
                                    ToastUtils.showShortToast(errorMsg)
                                }

                                override fun onJsonObject(data: JsonObject) {
                                    DialogHelper.dismissLoadingDialog()
                                    ToastUtils.showShortToast("取消兑换申请成功")
                                    // Tells the caller that opened this screen with
                                    // startActivityForResult that the request was cancelled.
                                    this@ExchangeDetailActivity.setResult(Activity.RESULT_OK)
                                    this@ExchangeDetailActivity.finish()
                                }
                            })
                    }
                }
            )
        }
    }

    override fun initListener() {
        val data = intent.getStringExtra(DATA_EXTRA)
        // A missing extra falls back to an empty JSON object.
        mData = JsonParser.parseString(data ?: "{}").asJsonObject
        // Maps the account type to its label. Any value other than WECHAT, ALIPAY or BANK gives an
        // empty title.
        findViewById<TextView>(R.id.tv_property_title).text = when (mData["accountType"].asString) {
            "WECHAT" -> "兑换到微信"
            "ALIPAY" -> "兑换到支付宝"
            "BANK" -> "兑换到银行卡"
            else -> ""
        }
        // Status codes: 00 is pending review and is the only state that shows cancel. 10 is
        // cancelled and 20 is review failed. 21 is approved, 30 is payment failed, 31 is paid and
        // 32 is paying. The review time comes from gmtModify for every code from 20 upward, and
        // only 31 shows payDate. Any unlisted code leaves the layout's own text in place.
        when (mData["status"].asString) {
            "00" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：待审核"
                findViewById<TextView>(R.id.tv_check_status).text = "待审核"
                findViewById<TextView>(R.id.tv_pay_status).text = "--"
                findViewById<TextView>(R.id.tv_check_time).text = "--"
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            }
            "10" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：已取消"
                findViewById<TextView>(R.id.tv_check_status).text = "已取消"
                findViewById<TextView>(R.id.tv_pay_status).text = "--"
                findViewById<TextView>(R.id.tv_check_time).text = "--"
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
            }
            "20" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：审核失败"
                findViewById<TextView>(R.id.tv_check_status).text = "审核失败"
                findViewById<TextView>(R.id.tv_pay_status).text = "--"
                findViewById<TextView>(R.id.tv_check_time).text = mData["gmtModify"].asString
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
            }
            "21" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：审核通过"
                findViewById<TextView>(R.id.tv_check_status).text = "审核通过"
                findViewById<TextView>(R.id.tv_pay_status).text = "--"
                findViewById<TextView>(R.id.tv_check_time).text = mData["gmtModify"].asString
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
            }
            "30" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：打款失败"
                findViewById<TextView>(R.id.tv_check_status).text = "审核通过"
                findViewById<TextView>(R.id.tv_pay_status).text = "打款失败"
                findViewById<TextView>(R.id.tv_check_time).text = mData["gmtModify"].asString
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
            }
            "31" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：已打款"
                findViewById<TextView>(R.id.tv_check_status).text = "审核通过"
                findViewById<TextView>(R.id.tv_pay_status).text = "已打款"
                findViewById<TextView>(R.id.tv_check_time).text = mData["gmtModify"].asString
                findViewById<TextView>(R.id.tv_pay_time).text = mData["payDate"].asString
            }
            "32" -> {
                findViewById<TextView>(R.id.tv_current_status).text = "当前状态：打款中"
                findViewById<TextView>(R.id.tv_check_status).text = "审核通过"
                findViewById<TextView>(R.id.tv_pay_status).text = "打款中"
                findViewById<TextView>(R.id.tv_check_time).text = mData["gmtModify"].asString
                findViewById<TextView>(R.id.tv_pay_time).text = "--"
            }
        }
        // withdrawMoney is divided by 100 and rounded half-up to two decimals. For example, 12345
        // becomes 123.45 and shows as "123.45元", and 500 shows as "5.00元". Dividing by 100 always
        // terminates, so divide needs no rounding mode.
        findViewById<TextView>(R.id.tv_withdraw_price).text =
            "${DecimalFormat("0.00#").format(mData["withdrawMoney"].asBigDecimal.divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))}元"
        // Shows the same amount as the first label, computed the same way.
        findViewById<TextView>(R.id.tv_withdraw_price2).text =
            "${DecimalFormat("0.00#").format(mData["withdrawMoney"].asBigDecimal.divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))}元"
        // custRate is a fraction, shown as a percentage rounded half-up to two decimals. For
        // example, 0.006 shows as "0.60%", and 0.00125 becomes 0.125 and then "0.13%".
        findViewById<TextView>(R.id.tv_withdraw_pay_rate).text =
            "${DecimalFormat("0.00#").format(mData["custRate"].asBigDecimal.multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))}%"
        // The apply date is shown exactly as the server's string.
        findViewById<TextView>(R.id.tv_withdraw_apply_time).text =
            mData["applyDate"].asString
    }

    override fun initView() {
        // Sets the status and navigation bar colours with dark font and icons. fitsSystemWindows
        // keeps the content from drawing under the bars.
        ImmersionBar.with(this, false)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.color_background_major)
            .navigationBarColor(R.color.color_background_minor)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()
    }

    override fun getContentLayoutId(): Int {
        // Layout that holds every view id that initData and initListener look up.
        return R.layout.activity_exchange_detail
    }
}
