/*
 * Shows the user's coupons from getUserCard, replacing the whole list on every load with no
 * paging. initListener creates the adapter and loads. initData, which uses the lateinit adapter
 * and so must run after initListener, binds back, pull-to-refresh and coupon clicks. A failed
 * request and an empty list both show sp and hide Sj and Wg; a non-empty list reverses that. A
 * click can open a purchase dialog, and its success callback reloads the list.
 */
package com.stone.destiny.activity.info

import app.adapter.CouponListAdapter
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class CouponActivity: BaseActivity() {

    companion object Launcher {
        // 启动当前页面的方法
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, CouponActivity::class.java)
            activity.startActivity(intent)
            // Plays the slide animations for the activity just started.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private lateinit var mCouponAdapter: CouponListAdapter

    private fun loadCoupons() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        ApiClient.getApiService(this)?.let { apiClient ->
            // 优惠券 API调用
            apiClient.getUserCard()?.let { observable ->
                observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                        // The same views are toggled as for an empty list, so a failed load looks
                        // like having no coupons.
                        findViewById<TextView>(R.id.sp).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.Sj).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.Wg).visibility = View.GONE
                    }
                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        // Logs the whole response at error level on every successful load.
                        LogUtils.error("onSuccess object = $data")
                        // Reading the field as an array throws if the response lacks
                        // cardRollMapList or holds a non-array value there.
                        val couponList = data["cardRollMapList"].asJsonArray
                        if(couponList.size() == 0) {
                            findViewById<TextView>(R.id.sp).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.Sj).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.Wg).visibility = View.GONE
                            return
                        } else {
                            findViewById<TextView>(R.id.sp).visibility = View.GONE
                            findViewById<TextView>(R.id.Sj).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.Wg).visibility = View.VISIBLE
                        }
                        // Every load replaces all items, so refreshes and reloads after a purchase
                        // never duplicate entries.
                        mCouponAdapter.replaceItems(ArrayList(couponList.map { it.asJsonObject }))
                    }
                })
            }
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.e8).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.vi).setOnRefreshListener {
            // The spinner is cleared at once; progress is shown by the loading dialog in
            // loadCoupons.
            findViewById<SwipeRefreshLayout>(R.id.vi).isRefreshing = false
            loadCoupons()
        }
        mCouponAdapter.setOnCouponClickListener { discountPrice, name, couponFlag, content, buyCount ->
            val me = UserManager.getUserInfoOrLoad()
            // The buy dialog opens only when the user's sex is "W" and couponFlag is 0; if the
            // user info is null the check fails and the click does nothing.
            if(me?.sex == "W" && couponFlag == 0) {
                DialogHelper.showBuyDialog(
                    this,
                    discountPrice,
                    name,
                    content + "*" + buyCount
                ) {
                    // 购买成功回调
                    ToastUtils.showShortToast("支付成功，即将发放特价券")
                    // Reloads so the list reflects the new purchase.
                    loadCoupons()
                }
            }
        }
    }

    override fun initListener() {
        // Must be assigned before initData binds the click listener on this adapter.
        mCouponAdapter = CouponListAdapter(this)
        findViewById<RecyclerView>(R.id.Wg).adapter = mCouponAdapter
        loadCoupons()
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            // The navigation bar uses the minor background colour while the status bar uses the
            // major one.
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }.init()
    }

    override fun getContentLayoutId(): Int = R.layout.activity_coupon
}
