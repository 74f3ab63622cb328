/*
 * Shows a paged list of guard records fetched from the server, with two tabs that switch the
 * guardMeFlag query value between "1" and "0". Tab taps, pull-to-refresh and initial setup all
 * reset page to 1 and take a fresh timestamp into time before calling loadGuardList. Scrolling to
 * the last fully visible item increments page and appends results instead. loadGuardList sends
 * page, size, time and flag, then either replaces or appends adapter items depending on whether
 * page is 1, and shows the empty view when total is 0. The listeners touch mGuardAdapter, so
 * initListener must have created it before any of them fires.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.VisitorListAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import kotlinx.android.synthetic.main.activity_guard_list.*
import tang.hlcc.chuchu.R

class GuardListActivity : BaseActivity() {

    companion object Launcher {

        fun start(activity: BaseActivity) {
            val intent = Intent(activity, GuardListActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * Sent as a string in the request body, alongside page converted with toString.
     */
    private val pageSize = "20"
    private var page = 1
    /**
     * Timestamp sent with every request; it is renewed only when page resets to 1, so all later
     * pages of one listing share the same value.
     */
    private var time = ""
    /**
     * "1" is the guard-me tab and "0" the my-guard tab; the value is sent unchanged as
     * guardMeFlag.
     */
    private var guardMeFlag = "1"

    private lateinit var mGuardAdapter: VisitorListAdapter

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_guard_me.setOnClickListener {
            tv_guard_me.setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
            tv_my_guard.setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
            my_guard_select.visibility = View.INVISIBLE
            guard_me_select.visibility = View.VISIBLE
            time = DateUtils2.formatDate()
            page = 1
            guardMeFlag = "1"
            // Resetting to FINISH lets scroll-triggered loading work again even if the previous
            // list had reached NULL (no more pages).
            mGuardAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadGuardList()
        }
        tv_my_guard.setOnClickListener {
            tv_guard_me.setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
            tv_my_guard.setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
            my_guard_select.visibility = View.VISIBLE
            guard_me_select.visibility = View.INVISIBLE
            time = DateUtils2.formatDate()
            page = 1
            guardMeFlag = "0"
            mGuardAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadGuardList()
        }
        swipe_refresh.apply {
            //刷新事件
            setOnRefreshListener { //重新获取数据
                // The pull spinner is cleared at once; the loading dialog shown by loadGuardList
                // indicates progress instead.
                swipe_refresh.isRefreshing = false
                time = DateUtils2.formatDate()
                page = 1
                mGuardAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                loadGuardList()
            }
        }

        rv_guard.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Guards against stacking page requests: the rest runs only when the adapter
                    // reports its load as finished.
                    if (!mGuardAdapter.isLoadFinished()) { //如果正在加载，return
                        return
                    }
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) { //如果仍在滚动，返回
                        return
                    }
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    // The next page is requested only when the very last adapter position is
                    // completely visible, e.g. itemCount 21 needs position 20 fully on screen.
                    if (manager.findLastCompletelyVisibleItemPosition() != manager.itemCount - 1) { //如果没到底部，返回
                        return
                    }
                    // Incremented before the request; onRequestFailed undoes this so the same page
                    // is retried next time.
                    page++
                    mGuardAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING) //加载数据
                    loadGuardList()
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter guard list")
    }

    override fun initListener() {
        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            ResourcesCompat.getDrawable(resources, R.mipmap.icn_earning_nothing, null),
            null,
            null
        )
        // Created here, so it must exist before any listener set in initData runs.
        mGuardAdapter = VisitorListAdapter(this)
        rv_guard.adapter = mGuardAdapter
        // Takes the first timestamp before the first load; later reloads refresh it themselves.
        time = DateUtils2.formatDate()
        loadGuardList()
    }

    private fun loadGuardList() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        val apiService = ApiClient.getApiService(this)
        if (apiService != null) {
            val params = com.google.gson.JsonObject()
            params.addProperty("current", page.toString())
            params.addProperty("size", pageSize)
            params.addProperty("time", time)
            params.addProperty("guardMeFlag", guardMeFlag)
            val observable = apiService.getGuardSelect(params)
            if (observable != null) {
                observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable,
                    ) {
                        DialogHelper.dismissLoadingDialog()
                        // Rolls back a load-more increment, while page 1 is never lowered below 1.
                        if (page > 1) {
                            page--
                        }
                        mGuardAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        // Example: with pages = 3, loading page 3 sets NULL and stops further
                        // scroll loads, while page 2 sets FINISH so scrolling can fetch page 3.
                        mGuardAdapter.setLoadState(if (page >= data["pages"].asInt) LoadMoreAdapter.LoadState.NULL else LoadMoreAdapter.LoadState.FINISH)
                        if (data["total"].asInt == 0) {
                            tv_empty.visibility = View.VISIBLE
                            swipe_refresh.visibility = View.GONE
                        } else {
                            tv_empty.visibility = View.GONE
                            swipe_refresh.visibility = View.VISIBLE
                            // Page 1 replaces the whole list, which covers tab switches and
                            // refreshes; later pages append to it.
                            if (page == 1) {
                                mGuardAdapter.replaceItems(ArrayList(data["qiyGuardRecordList"].asJsonArray.map { it.asJsonObject }))
                            } else {
                                mGuardAdapter.addItems(ArrayList(data["qiyGuardRecordList"].asJsonArray.map { it.asJsonObject }))
                            }
                        }
                    }
                })
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_guard_list
    }

    override fun initView() {
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
        tv_title.text = "守护"
    }

}
