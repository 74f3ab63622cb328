/*
 * Shows a paged list of system messages and tells the server they have been read. initData creates
 * the adapter, fixes lastTime once, calls fetchNotices and loads page 1 through loadMessages. The
 * scroll listener moves to the next page when the last row is fully visible. A failed later page
 * rolls page back so it can be requested again. The lateinit adapter is shared by the scroll
 * listener and the network callbacks, so it must be created in initData before either can run.
 */
package com.stone.destiny.activity.communicate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.SystemNoticeAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.EventHub as RxBus
import tang.hlcc.chuchu.R

class SystemNoticeActivity: BaseActivity() {

    companion object Launcher {
        const val LIVING = "<living>"
        const val REAL_NAME = "<real_name>"
        const val INVITER_URL = "<inviter_url>"
        const val GIFT_LIMIT = "<gift_lmt>"

        /**
         * overridePendingTransition is called right after startActivity so the slide animations
         * apply to this transition.
         */
        fun launch(activity: BaseActivity) {
            val intent = Intent(activity, SystemNoticeActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * Sent as the string "20" in the request body, like current.
     */
    private val pageSize = "20"
    /**
     * Page numbers start at 1. The scroll listener raises this before the request, and a failed
     * later page lowers it again.
     */
    private var page = 1
    /**
     * Set only once, in initData, and sent with every page, so all pages are queried against the
     * same time.
     */
    private var lastTime = ""
    private lateinit var adapter: SystemNoticeAdapter

    override fun getContentLayoutId(): Int = R.layout.activity_system_notice

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

    // Marks system messages as read; retries after 5 seconds when the request can't be made or fails.
    private fun fetchNotices() {
        // Becomes true only once a request has been subscribed. If getApiService or
        // updateSystemMessageState returns null, it stays false and the check below schedules the
        // retry.
        var updateSystemMessageState = false
        ApiClient.getApiService(this)?.let {
            val condition = JsonObject().apply {
                addProperty("systemMessageTime", DateUtils2.formatDate(time = System.currentTimeMillis()))
            }
            it.updateSystemMessageState(condition)?.let { request ->
                request.subscribeObserverWithActivity(this, object: NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // The countdown is passed to addDisposable, so it is held with the
                        // activity's other subscriptions.
                        addDisposable(RxTimers.startCountdown(5) { fetchNotices() })
                    }

                    override fun onJsonObject(data: JsonObject) {
                        // Posts a SYSTEM-type message to the event bus so that subscribers
                        // elsewhere can react to the read state.
                        RxBus.getInstance().post(RxBus.SystemMessageInfo(type = RxBus.SystemMessageType2.SYSTEM))
                    }
                })
                updateSystemMessageState = true
            }
        }
        if (!updateSystemMessageState) {
            addDisposable(RxTimers.startCountdown(5) { fetchNotices() })
        }
    }

    private fun loadMessages() {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.let { it ->
            val body = JsonObject().apply {
                addProperty("current", "$page")
                addProperty("size", pageSize)
                addProperty("time", lastTime)
                addProperty("messageType", "SYSTEM")
            }
            it.querySystemMessage(body)?.let { request ->
                request.subscribeObserverWithActivity(this, object: NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        // A failure when page is above 1 comes from scrolling, so page goes back
                        // one and the state returns to FINISH. The next scroll then asks for the
                        // same page. A failed first page leaves page at 1.
                        if (page > 1) {
                            page -= 1
                            adapter.setLoadState(SystemNoticeAdapter.LoadState.FINISH)
                        }
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        // The server's pages count decides whether more can be loaded. For
                        // example, page 2 of 3 gives FINISH and page 3 of 3 gives NULL. The scroll
                        // listener only continues while isFinished() is true.
                        adapter.setLoadState(if (page < data.get("pages").asInt) SystemNoticeAdapter.LoadState.FINISH else SystemNoticeAdapter.LoadState.NULL)
                        val systemMessageList = data.get("systemMessageList").asJsonArray
                        val messages = systemMessageList.map { it.asJsonObject }.toMutableList()
                        // A single message needs no sorting.
                        if (messages.size > 1) {
                            // Newest first
                            messages.sortWith(compareByDescending { DateUtils2.parseDate(gmtCreate = it.get("gmtCreate").asString) })
                        }
                        // The first page replaces the list and later pages append to it. An empty
                        // first page hides the list and shows the no-data layout instead.
                        if (page == 1) {
                            if (systemMessageList.size() == 0) {
                                this@SystemNoticeActivity.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                                this@SystemNoticeActivity.findViewById<RecyclerView>(R.id.rv_notice).visibility = View.GONE
                            } else {
                                adapter.replaceItems(ArrayList(messages))
                            }
                        } else {
                            adapter.addItems(ArrayList(messages))
                        }
                    }
                })
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_notice).apply {
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Each check returns early, so a new page is requested only when the adapter
                    // is finished, the list is idle and the last row is in full view.
                    if (!this@SystemNoticeActivity.adapter.isFinished()) {
                        return
                    }
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return
                    }
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = linearLayoutManager.run {
                        findLastCompletelyVisibleItemPosition()
                    }
                    // For example, with 20 items a last fully visible position of 19 goes on to
                    // load, while 18 returns.
                    if (lastVisibleItemPosition != linearLayoutManager.itemCount - 1) {
                        return
                    }
                    // The adapter shows LOADING before page is raised and the request is made.
                    this@SystemNoticeActivity.adapter.setLoadState(SystemNoticeAdapter.LoadState.LOADING)
                    page += 1
                    loadMessages()
                }
            })
        }
    }

    override fun initData() {
        // The adapter's callback reloads the current page without changing page or lastTime.
        adapter = SystemNoticeAdapter(this, { loadMessages() })
        findViewById<RecyclerView>(R.id.rv_notice).adapter = adapter
        lastTime = DateUtils2.formatDate()
        fetchNotices()
        loadMessages()
    }
}
