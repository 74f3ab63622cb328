/*
 * Shows the user's gold earnings: today's gold, gold available to cash out, and gold still
 * settling. It reloads every time the screen resumes, so figures update after returning from the
 * detail or exchange screens. The last cash-out figure is kept so the exchange screen can be
 * opened with it.
 */
package com.stone.destiny.activity.finance

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.info.AccountDetailActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

class EarningActivity : BaseActivity() {

    /**
     * Cash-out amount from the latest successful load. It stays "" until then, and a failed load
     * keeps the previous value. This is what ExchangeActivity receives.
     */
    private var toCashGold = ""

    companion object {
        fun start(activity: BaseActivity) =
            activity.startActivity(Intent(activity, EarningActivity::class.java)).apply {
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
    }

    @SuppressLint("SetTextI18n")
    private fun loadEarningInfo() {
        // The loading dialog is dismissed in both callbacks.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.getGoldInfo(
            JsonObject().apply {
                // If no user info is available, the id is null, and addProperty stores a JSON
                // null.
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            }
        )?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                // A reply carrying a "msg" key counts as a failure even though it reached
                // onJsonObject. All three fields show the failure label, and toCashGold is left
                // unchanged.
                if (data.has("msg")) {
                    findViewById<TextView>(R.id.tv_today_gold).text = "加载失败"
                    findViewById<TextView>(R.id.tv_cash_gold).text = "加载失败"
                    findViewById<TextView>(R.id.tv_settling_gold).text = "加载失败"
                } else {
                    // todayGold, tocashGold and settlingGold must all be present. A missing key
                    // gives null, and asString then throws. Note the key is spelled "tocashGold",
                    // with a lower-case c.
                    val todayGold = data["todayGold"].asString
                    findViewById<TextView>(R.id.tv_today_gold).text = todayGold
                    toCashGold = data["tocashGold"].asString
                    findViewById<TextView>(R.id.tv_cash_gold).text = toCashGold
                    findViewById<TextView>(R.id.tv_settling_gold).text = "结算中：${data["settlingGold"].asString}金币"
                }
            }
        })
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_account_detail).setOnClickListener {
            AccountDetailActivity.start(this@EarningActivity, AccountDetailActivity.PageType.CURRENT_EARNING)
        }
        findViewById<LinearLayout>(R.id.ll_exchange).setOnClickListener {
            // Passes whatever toCashGold holds at tap time, which may be "" if no load has
            // succeeded yet.
            ExchangeActivity.start(this@EarningActivity, toCashGold)
        }
    }


    override fun initView() {
        ImmersionBar.with(this, false).run {
            // The status bar overlays the content. titleBar pads ll_title so it sits below the
            // bar.
            fitsSystemWindows(false)
            titleBar(findViewById<LinearLayout>(R.id.ll_title))
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter earning")
        // Runs here, not once in initData, so the figures refresh after ExchangeActivity or
        // AccountDetailActivity closes.
        loadEarningInfo()
    }

    override fun initListener() {}

    override fun getContentLayoutId() = R.layout.activity_earning_info
}
