/*
 * Shows a paged list of users who liked the current user, fetched from queryBeckoningRecord with
 * likeMineFlag set to 1. initListener creates the adapter, sets time and loads page 1. initData
 * then wires the back button, item clicks, pull-to-refresh and scroll-to-end paging; it needs the
 * adapter to exist first, since reading the lateinit mBeLovedAdapter before it is assigned throws.
 * currentPage and time are shared state: refresh resets both, reaching the last item advances
 * currentPage, and a failed later page rolls it back. Each response sets the adapter's load state
 * from pages, toggles the wb and vi views on total, and replaces or appends items.
 */
package com.stone.destiny.activity.info

import app.adapter.FriendListAdapter
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class BeLovedActivity : BaseActivity() {

    companion object Launcher {
        // 启动当前页面的方法
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, BeLovedActivity::class.java)
            activity.startActivity(intent)
            // Plays the slide animations for the activity just started.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private var currentPage = 1
    private val pageSize = "20"
    private lateinit var mBeLovedAdapter: FriendListAdapter
    /**
     * Set on first load and on refresh only, so every page request of one listing sends the same
     * time value.
     */
    private var time = ""

    private fun loadBeLovedList() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        ApiClient.getApiService(this)?.let { apiClient ->
            val params = JsonObject().apply {
                addProperty("current", currentPage.toString())
                addProperty("size", pageSize)
                addProperty("time", time)
                addProperty("likeMineFlag", "1")
            }
            apiClient.queryBeckoningRecord(params)?.let { observable ->
                observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        // Undoes the increment made by the scroll listener, so the next scroll to
                        // the end asks for the same page again; page 1 has nothing to roll back.
                        if (currentPage > 1) {
                            currentPage--
                            mBeLovedAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        }
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        // Example: with pages = 3 and currentPage = 3, the state becomes NULL; on
                        // pages 1 and 2 it is FINISH.
                        val pages = data["pages"].asInt
                        if(currentPage >= pages) {
                            mBeLovedAdapter.setLoadState(LoadMoreAdapter.LoadState.NULL)
                        } else {
                            mBeLovedAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        }
                        val total = data["total"].asInt
                        if (total == 0) {
                            findViewById<LinearLayout>(R.id.wb).visibility = View.VISIBLE
                            findViewById<SwipeRefreshLayout>(R.id.vi).visibility = View.GONE
                            // Returning here leaves the adapter's earlier items in place, but its
                            // list view is hidden.
                            return
                        } else {
                            findViewById<LinearLayout>(R.id.wb).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.vi).visibility = View.VISIBLE
                        }
                        val beckoningList = data["beckoningList"].asJsonArray.map { it.asJsonObject }
                        // Page 1 replaces the list, which covers both the first load and a
                        // refresh; later pages are appended.
                        if(currentPage == 1) {
                            mBeLovedAdapter.replaceItems(ArrayList(beckoningList))
                        } else {
                            mBeLovedAdapter.addItems(ArrayList(beckoningList))
                        }
                    }
                })
            }
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.e8).setOnClickListener {
            finish()
        }
        mBeLovedAdapter.setItemClickListener { itemData, position ->
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            val userId = itemData["userId"].asString
            UserManager.fetchUserInfoBatch(listOf(userId), 0, { infoList,local ->
                if(!UserManager.checkUserBanned(this, infoList[0])) {
                    UserInfoActivity.launch(this, infoList[0])
                }
            }, {
                DialogHelper.dismissLoadingDialog()
            })
        }
        findViewById<SwipeRefreshLayout>(R.id.vi).setOnRefreshListener {
            // The spinner is cleared at once; progress is shown by the loading dialog in
            // loadBeLovedList.
            findViewById<SwipeRefreshLayout>(R.id.vi).isRefreshing = false
            time = DateUtils2.getTimeString()
            currentPage = 1
            // Clears any NULL or LOADING state from the previous listing before page 1 is
            // reloaded.
            mBeLovedAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadBeLovedList()
        }
        findViewById<RecyclerView>(R.id.Wg).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // No new page is asked for unless the adapter reports its load finished, and only
                // once scrolling has settled to idle.
                if(!mBeLovedAdapter.isLoadFinished()) {
                    return
                }
                if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                // This cast requires the list to use a LinearLayoutManager and throws otherwise.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastCompletelyVisibleItemPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
                // Example: with 20 items, a last fully visible position of 19 asks for the next
                // page.
                if (lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1) {
                    currentPage++
                    mBeLovedAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                    loadBeLovedList()
                }
            }
        })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.h9).setImageResource(R.mipmap.icn_earning_nothing)
        findViewById<TextView>(R.id.sp).text = "还没有任何用户喜欢您"
        mBeLovedAdapter = FriendListAdapter(this)
        findViewById<RecyclerView>(R.id.Wg).adapter = mBeLovedAdapter
        // Fixes the time value for this listing before the first request.
        time = DateUtils2.getTimeString()
        loadBeLovedList()
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }.init()
        findViewById<TextView>(R.id.Sj).text = "喜欢我的"
    }

    override fun getContentLayoutId(): Int = R.layout.activity_list
}
