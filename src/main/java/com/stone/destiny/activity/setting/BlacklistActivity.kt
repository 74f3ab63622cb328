/*
 * Shows the user's blacklist as a paged list and lets entries be removed. loadBlacklist requests
 * the page stored in page, 20 rows at a time. It replaces the adapter's rows for page 1 and
 * appends them otherwise, and switches to the empty view when total is 0. Pull-to-refresh and a
 * successful removal both reset page to 1 and reload. Scrolling to the last item while the adapter
 * reports its load finished increments page first and then loads. Because page is changed before
 * each request, a failed next-page request decrements it again.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.BlacklistAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import tang.hlcc.chuchu.R

class BlacklistActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, BlacklistActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private fun onBackClicked(activity: BlacklistActivity, view: View) {
        activity.finish()
    }

    private lateinit var mBlacklistAdapter: BlacklistAdapter
    /**
     * Sent as a string, like current, in the request body.
     */
    private val pageSize = "20"

    private fun loadBlacklist() {
        // Each response path dismisses this loading dialog before doing anything else.
        DialogHelper.showLoadingDialog(this, "加载中...")
        ApiClient.ApiClientHelper.getApiService(this)?.queryBlackUserList(JsonObject().apply {
            addProperty("current", page.toString())
            addProperty("size", pageSize)
        })?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
                // Only a load-more failure rolls back: page was incremented before the call, so a
                // failed request for page 3 returns page to 2, and FINISH lets scrolling try
                // again. A failure on page 1 leaves page and the list as they were.
                if (page > 1) {
                    page--
                    mBlacklistAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                }
            }

            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                mBlacklistAdapter.setLoadState(
                    if (page >= data.get("pages").asInt) {
                        LoadMoreAdapter.LoadState.NULL
                    } else {
                        LoadMoreAdapter.LoadState.FINISH
                    }
                )
                // A total of 0 swaps the list for the empty view; any other total restores the
                // list, which matters after a refresh that follows an empty result.
                if (data.get("total").asInt == 0) {
                    findViewById<LinearLayout>(R.id.ll_empty).isVisible = true
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isVisible = false
                } else {
                    findViewById<LinearLayout>(R.id.ll_empty).isVisible = false
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isVisible = true
                    val array = data.get("blackList").asJsonArray
                    val dataList =
                        array.map { jsonElement -> jsonElement.asJsonObject }
                    // Page 1 replaces rather than appends, so a refresh or a reload after removal
                    // does not duplicate rows.
                    if (page == 1) {
                        mBlacklistAdapter.replaceItems(ArrayList(dataList))
                    } else {
                        mBlacklistAdapter.addItems(ArrayList(dataList))
                    }

                }
            }
        })
    }

    override fun getContentLayoutId() = R.layout.activity_blacklist

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(this@BlacklistActivity, it)
        }

        // Removal sends the row's blackUserId with deleteFlag "1". On success the row is not
        // dropped locally; the whole list is reloaded from page 1.
        mBlacklistAdapter.setOnRemoveClickListener {
            DialogHelper.showLoadingDialog(this, "移除中...")
            ApiClient.ApiClientHelper.getApiService(this)
                ?.blackUser(JsonObject().apply {
                    addProperty("blackUserId", it.get("blackUserId").asString)
                    addProperty("deleteFlag", "1")
                })?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast("移除成功")
                        page = 1
                        mBlacklistAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        loadBlacklist()
                    }
                })
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // Stops the pull spinner at once; the loading dialog shows progress instead.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            page = 1
            mBlacklistAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadBlacklist()
        }

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle scrolling fetches more only while the adapter reports isLoadFinished.
                if (!mBlacklistAdapter.isLoadFinished()) return
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager =
                            recyclerView.layoutManager.let { it as LinearLayoutManager }
                        val lastCompletelyVisibleItemPosition =
                            layoutManager.findLastCompletelyVisibleItemPosition()
                        // Loads when the last adapter position is completely visible; with
                        // itemCount 21, reaching position 20 raises page and sets LOADING before
                        // the request.
                        if (lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1) {
                            page++
                            mBlacklistAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                            loadBlacklist()
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter blacklist")
    }

    override fun initListener() {
        // The empty view's image and text are set once here and then only shown or hidden by the
        // response handler.
        findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icn_earning_nothing)
        findViewById<TextView>(R.id.tv_empty).text = "您还没有将任何用户加入黑名单"
        mBlacklistAdapter = BlacklistAdapter(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mBlacklistAdapter

        loadBlacklist()
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }

        findViewById<TextView>(R.id.tv_title).text = "黑名单"
    }

    /**
     * 1-based page index shared by loading, refresh, removal and scrolling; callers set it before
     * calling loadBlacklist.
     */
    private var page = 1
}
