/*
 * Shows a paged list of the current user's visitors and opens a visitor's profile when a row is
 * tapped. initListener creates the adapter and loads the first page, and initData then wires the
 * back button, row clicks, pull-to-refresh and scroll-to-load-more onto that adapter. initData
 * must therefore run after initListener, or the lateinit adapter throws. Every load goes through
 * loadVisitors, which reads the shared currentPage and visitTime fields. The scroll listener and
 * onRefresh change those fields before each request, and the failure callback rolls them back.
 */
package com.stone.destiny.activity.info

import app.adapter.VisitorAdapter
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
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class VisitorActivity : BaseActivity() {

    private lateinit var mVisitorAdapter: VisitorAdapter
    /**
     * Kept as a string because it is sent unchanged as the "size" request property.
     */
    private val pageSize = "20"
    /**
     * One-based page number; the scroll listener raises it before a request, and a failed load
     * lowers it again.
     */
    private var currentPage = 1
    /**
     * Timestamp sent as "time" with every page request; only the first load and a refresh replace
     * it, so all later pages carry the same value.
     */
    private var visitTime = ""

    override fun getContentLayoutId() = R.layout.activity_list


    companion object {
        /**
         * Opens this screen with a slide transition instead of the default one.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, VisitorActivity::class.java))
            activity.overridePendingTransition(
                tang.hlcc.chuchu.R.anim.slide_right_in,
                tang.hlcc.chuchu.R.anim.slide_left_out
            )
        }
    }

    override fun initView() {

        val statusBar = ImmersionBar.with(this, false)
        statusBar.fitsSystemWindows(true)
        statusBar.statusBarColor(R.color.color_background_major)
        statusBar.navigationBarColor(R.color.color_background_major)
        statusBar.statusBarDarkFont(true)
        statusBar.navigationBarDarkIcon(true)

        // The settings above are only collected; they take effect when init() is called.
        statusBar.init()

        findViewById<TextView>(R.id.title_text).text = "访客记录"


    }

    override fun initListener() {
        findViewById<ImageView>(R.id.empty_image).setImageResource(R.mipmap.icn_earning_nothing)
        findViewById<TextView>(R.id.empty_text).text = "还没有任何用户访问过您"

        mVisitorAdapter = VisitorAdapter(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mVisitorAdapter

        // Captured before the first request so page 1 and the pages after it send the same
        // timestamp.
        visitTime = DateUtils2.formatNow()
        loadVisitors()

    }

    private fun loadVisitors() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        // If either the service or the getVisitors call is null, no request is made and the
        // loading dialog is not dismissed here.
        ApiClient.getApiService(this)?.let { apiService ->
            val params = JsonObject().apply {
                addProperty("current", currentPage.toString())
                addProperty("size", pageSize)
                addProperty("time", visitTime)
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            }

            apiService.getVisitors(params)
                ?.let {
                    it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                        override fun onJsonObject(data: JsonObject) {
                            DialogHelper.dismissLoadingDialog()
                            // Compares the page just loaded with the total page count, e.g.
                            // pages=3: currentPage 3 gives NULL (no more), currentPage 2 gives
                            // FINISH (more can be loaded).
                            mVisitorAdapter.setLoadState(
                                if (currentPage >= data.get("pages").asInt) LoadMoreAdapter.LoadState.NULL else LoadMoreAdapter.LoadState.FINISH
                            )

                            // A zero total shows the empty placeholder instead of the list and
                            // returns without touching the adapter's items.
                            if (data.get("total").asInt == 0) {
                                findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
                                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).visibility =
                                    View.GONE
                                return
                            }

                            findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
                            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).visibility =
                                View.VISIBLE

                            // Page 1 (first load or refresh) replaces the list; later pages are
                            // appended to it.
                            if (currentPage == 1) {
                                mVisitorAdapter.replaceItems(
                                    ArrayList(data.get("visitors").asJsonArray.map { it.asJsonObject }))
                            } else {
                                mVisitorAdapter.addItems(ArrayList(data.get("visitors").asJsonArray.map { it.asJsonObject }))
                            }
                        }

                        override fun onRequestFailed(
                            errorCode: String,
                            errorMsg: String,
                            error: Throwable
                        ) {
                            DialogHelper.dismissLoadingDialog()
                            // Undoes the increment made by the scroll listener, so the next scroll
                            // asks for the same page again; page 1 failures only show the toast.
                            if (currentPage > 1) {
                                currentPage--
                                mVisitorAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                            }
                            ToastUtils.showShortToast(errorMsg)
                        }
                    })
                }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRefresh() {
        // The pull spinner is stopped at once because loadVisitors shows its own loading dialog.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

        visitTime = DateUtils2.formatNow()
        currentPage = 1
        // Resets the footer state so a refresh starts from page 1 with a new timestamp.
        mVisitorAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)

        loadVisitors()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.back_button).setOnClickListener(::onBackClick)

        mVisitorAdapter.setItemClickListener { item: JsonObject, position ->

            LogUtils.error("visitor = $item")
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            // Each row's JSON must hold "visitUid"; it is used to fetch that one user's info
            // before the profile opens.
            val uid: String = item["visitUid"].asString
            UserManager.fetchUserInfoBatch(listOf(uid), 0, { users, _ ->
                if (UserManager.checkUserBanned(this, users[0])) {
                    return@fetchUserInfoBatch
                }

                UserInfoActivity.launch(this, users[0])
            }, {
                // The second callback dismisses the dialog opened for this fetch.
                DialogHelper.dismissLoadingDialog()
            })

        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(::onRefresh)

        // Loads the next page once the list is scrolled to its last item
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Skips the scroll while a page is still loading, which prevents duplicate
                // requests for the same page.
                if (!mVisitorAdapter.isLoadFinished()) return
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastCompletelyVisibleItemPosition =
                    layoutManager.findLastCompletelyVisibleItemPosition()
                val itemCount = layoutManager.itemCount

                // Loads more only when the last item is fully visible, e.g. itemCount 20 needs
                // position 19 to be completely on screen.
                if (lastCompletelyVisibleItemPosition != itemCount - 1) return

                currentPage++

                mVisitorAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)

                loadVisitors()
            }
        })
    }
}
