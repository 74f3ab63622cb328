/*
 * Runs a screen for buying diamonds. It shows the current diamond balance, a grid of top-up levels
 * and Alipay and WeChat pay buttons that only take effect while the agreement box is ticked.
 * initListener creates the grid adapter and starts the balance request, and initData then wires
 * the clicks and loads the levels. Because initData uses the lateinit adapter, initListener must
 * have run before it. Views are fetched through findCachedView, which keeps them in a map keyed by
 * id.
 */
package com.stone.destiny.activity.finance

import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.info.AccountDetailActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PaymentManager
import com.stone.destiny.utils.UserManager

import app.adapter.TopUpAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.AnalyticsUtil
import app.support.RxTimers
import app.toast.ToastUtils

import tang.hlcc.chuchu.R


class TopUpActivity : BaseActivity() {
    /**
     * Maps view id to view. findCachedView fills it lazily and clearViewCache empties it.
     */
    val viewCache32: MutableMap<Int, View> = mutableMapOf()

    private lateinit var mTopUpGridAdapter: TopUpAdapter
    /**
     * Starts as true, so payment is allowed until the user taps the agreement row to untick it.
     */
    private var agreementChecked = true

    /**
     * Fetches the account balance and writes it into tv_balance. Failing requests are retried
     * after a countdown of 1, and so is the case where no API service is returned. The retries
     * repeat with no limit until a reply arrives.
     */
    private fun loadTopUpInfo() {
        ApiClient.getApiService(this)?.getUserAccountBalance()?.let { observable ->
            observable.subscribeObserverWithActivity(this@TopUpActivity, object : NetworkObserver(this@TopUpActivity) {

                    override fun onJsonObject(json: JsonObject) {
                        // UserManager is updated first, so getDiamondBalanceText on the next line
                        // reads the new value.
                        UserManager.updateDiamondBalanceFromJson(json)

                        (findCachedView(R.id.tv_balance) as TextView).text =
                            UserManager.getDiamondBalanceText()
                    }

                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        //failed
                        RxTimers.startCountdown(1L) {
                            loadTopUpInfo()
                        }
                    }
                })
        } ?: RxTimers.startCountdown(1L) {
            loadTopUpInfo()
        }
    }

    /**
     * Keeps the tick icon and the agreementChecked flag in step, so the flag the pay buttons read
     * matches what the user sees.
     */
    private fun setAgreementChecked(checked: Boolean) {
        (findCachedView(R.id.iv_agreement_check) as ImageView).setImageResource(
            if (checked) {
                R.mipmap.icn_checked_red
            } else {
                R.mipmap.icn_unchecked_black
            }
        )
        agreementChecked = checked
    }

    override fun initData() {
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener {
            finish()
        }

        (findCachedView(R.id.tv_recharge_record) as TextView).setOnClickListener {
            AccountDetailActivity.start(this, AccountDetailActivity.PageType.RECHARGE_CONSUME)
        }

        (findCachedView(R.id.tv_retry) as TextView).setOnClickListener {
            // Loads the top-up levels. On success it hides the retry button and replaces the grid
            // contents. On failure it shows the button so the user can tap it to try again.
            UserManager.loadTopUpLevels(this, { _, list ->
                //success
                (findCachedView(R.id.tv_retry) as TextView).visibility = View.GONE
                mTopUpGridAdapter.replaceItems(list)
            }, {
                (findCachedView(R.id.tv_retry) as TextView).visibility = View.VISIBLE
            })
        }
        // Load the top-up levels right away
        (findCachedView(R.id.tv_retry) as TextView).callOnClick()

        // The payment-method row is shown only while a grid item is selected, so a pay button
        // cannot be pressed with no amount chosen.
        mTopUpGridAdapter.setOnItemChosenListener { hasItemChosen ->
            (findCachedView(R.id.ll_pay_way) as LinearLayout).visibility =
                if (hasItemChosen) View.VISIBLE else View.GONE
        }

        (findCachedView(R.id.ll_agreement) as LinearLayout).setOnClickListener {
            setAgreementChecked(!agreementChecked)
        }

        (findCachedView(R.id.fl_alipay) as FrameLayout).setOnClickListener {
            if (agreementChecked) {
                // The callback receives the new balance text. It clears the grid selection with
                // -1, reloads the levels, shows the balance and hides the payment row.
                PaymentManager.payAlipay(
                    this, null, mTopUpGridAdapter.getSelectedDiscountAmt()
                ) {
                    mTopUpGridAdapter.setSelectedPosition(-1)
                    (findCachedView(R.id.tv_retry) as TextView).callOnClick()
                    (findCachedView(R.id.tv_balance) as TextView).text = it
                    (findCachedView(R.id.ll_pay_way) as LinearLayout).visibility = View.GONE
                }
            } else {
                // Shows a short toast asking the user to accept the agreement first.
                ToastUtils.showShortToast("请先勾选同意协议")
            }
        }

        (findCachedView(R.id.fl_wechat_pay) as FrameLayout).setOnClickListener {
            if (agreementChecked) {
                // Same flow as the Alipay button, but through WeChat Pay, with the same reset
                // after payment.
                PaymentManager.payWechat(
                    this, null, mTopUpGridAdapter.getSelectedDiscountAmt()
                ) {
                    mTopUpGridAdapter.setSelectedPosition(-1)
                    (findCachedView(R.id.tv_retry) as TextView).callOnClick()
                    (findCachedView(R.id.tv_balance) as TextView).text = it
                    (findCachedView(R.id.ll_pay_way) as LinearLayout).visibility = View.GONE
                }
            } else {
                ToastUtils.showShortToast("请先勾选同意协议")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume under the same page name, so analytics records time
        // spent on this screen.
        AnalyticsUtil.onPageEnd("Recharge")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter top up")
        AnalyticsUtil.onPageStart("Recharge")
    }

    override fun initListener() {
        // Shows the balance already held by UserManager before the network reply, skipping it when
        // the text is "-1".
        if (UserManager.getDiamondBalanceText() != "-1") {
            (findCachedView(R.id.tv_balance) as TextView).text =
                UserManager.getDiamondBalanceText()
        }

        (findCachedView(R.id.tv_agreement) as TextView).movementMethod = LinkMovementMethod.getInstance()

        (findCachedView(R.id.tv_agreement) as TextView).text = SpannableStringBuilder().also { builder ->
            builder.append(getString(R.string.text_pay_xieyi))
            // Makes characters 2 to 9 of the agreement string open the recharge agreement page.
            // The offsets are fixed, so they must change if the string resource text changes.
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(
                        this@TopUpActivity,
                        "http://www.appsite.example/homepage/agreement/userRecharge.html"
                    )
                }

                // Removes the underline that ClickableSpan draws by default.
                override fun updateDrawState(ds: TextPaint) {
                    //去掉下划线
                    ds.isUnderlineText = false
                }
            }, 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Colours the same 2 to 10 range as the clickable span, so the link stands out from
            // the surrounding text.
            builder.setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        resources, R.color.color_FF07082F, null
                    )
                ), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The adapter is created here and initData depends on it, so this method has to run before
        // initData.
        mTopUpGridAdapter = TopUpAdapter(this)
        (findCachedView(R.id.rv_top_up) as RecyclerView).adapter = mTopUpGridAdapter

        loadTopUpInfo()
    }

    override fun initView() {
        // Lays content under a non-fitting system bar, padding the title bar for the status bar,
        // with dark status and navigation icons.
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            titleBar(findCachedView(R.id.rl_title_bar) as RelativeLayout)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_top_up
    }

    /**
     * Looks up the map first and calls findViewById only on a miss. A missing view returns null
     * and is never cached, so it is looked up again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        var result = viewCache32[id]
        if (result == null) {
            result = findViewById(id)
            if (result == null)
                return null
            viewCache32[id] = result
        }
        return result
    }

    override fun clearViewCache() {
        viewCache32.clear()
    }

    companion object {
        /**
         * Opens this screen from another BaseActivity, sliding it in from the right.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, TopUpActivity::class.java))
            activity.overridePendingTransition(
                R.anim.slide_right_in,
                R.anim.slide_left_out
            )
        }
    }
}
