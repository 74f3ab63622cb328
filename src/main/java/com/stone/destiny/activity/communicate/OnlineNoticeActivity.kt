/*
 * Shows a paged list of online notices fetched from the server, with pull-to-refresh,
 * scroll-to-end paging and live insertion of notices pushed through the event hub. initListener
 * creates the adapter, fixes lastTime and loads page 1, and initData then wires the back, refresh,
 * scroll and item-click handlers. noticeAdapter is assigned only in initListener, so initListener
 * must run before initData or onResume touch it. loadNotices is the single fetch path, sharing
 * page and lastTime with the handlers that reset or advance them. Clicking an item looks up that
 * user and opens a text chat with them.
 */
package com.stone.destiny.activity.communicate

import android.annotation.SuppressLint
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
import app.api.subscribeWithoutActivity
import app.toast.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.adapter.OnlineNoticeAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.EventHub.SystemMessageInfo
import com.stone.destiny.utils.EventHub.SystemMessageType2 as SystemMessageType
import com.stone.destiny.utils.UserManager
import io.reactivex.disposables.Disposable
import tang.hlcc.chuchu.R

class OnlineNoticeActivity : BaseActivity() {
    private lateinit var noticeAdapter: OnlineNoticeAdapter
    /**
     * One-based page number sent as "current"; a refresh resets it to 1 and each scroll-triggered
     * load adds one.
     */
    private var page = 1
    /**
     * Sent as "time" with every request; it stays the same across later pages and is reset only in
     * initListener and onRefreshed.
     */
    private var lastTime = ""
    private val pageSize = "20"
    private lateinit var noticeSubscriber: Disposable

    private fun loadNotices() {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.queryOnlineNotice(JsonObject().apply {
            addProperty("current", page.toString())
            addProperty("size", pageSize)
            addProperty("time", lastTime)
            addProperty("messageType", "ONLINE")
        })?.subscribeObserverWithActivity(this, object : NetworkObserver(this@OnlineNoticeActivity) {
            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                LogUtils.error("data = $data")
                // If pages is 3, page 3 gives NULL (no further page) while page 2 gives FINISH,
                // which lets the scroll listener ask for page 3.
                val loadState =
                    if (page >= data["pages"].asInt) LoadMoreAdapter.LoadState.NULL
                    else LoadMoreAdapter.LoadState.FINISH
                noticeAdapter.setLoadState(loadState)
                val jsonArray = data["systemMessageList"].asJsonArray
                // Page 1 replaces the list and later pages append to it; an empty first page hides
                // the list and shows the empty view without clearing the adapter's existing items.
                if (page == 1) {
                    if (jsonArray.size() == 0) {
                        findViewById<LinearLayout>(R.id.ll_null).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_null).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                        noticeAdapter.replaceItems(ArrayList(jsonArray.map { it.asJsonObject }))
                    }
                } else noticeAdapter.addItems(ArrayList(jsonArray.map { it.asJsonObject }))
            }

            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                // Undoes the increment made by the scroll listener so the next scroll to the end
                // asks for the same page again; a failure on page 1 leaves the load state
                // unchanged.
                if (page > 1) {
                    --page
                    noticeAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                }
                ToastUtils.showShortToast(errorMsg)
            }
        })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_online_notice
    }

    override fun initListener() {
        noticeAdapter = OnlineNoticeAdapter(this@OnlineNoticeActivity)
        findViewById<RecyclerView>(R.id.rv).adapter = noticeAdapter
        lastTime = DateUtils2.currentTime()
        page = 1
        loadNotices()

        // Inserts an item at the top only for SystemMessageInfo events of type ONLINE that carry a
        // non-null message; errors from the stream are ignored.
        noticeSubscriber = RxBus.getInstance().observe()
            .subscribeWithoutActivity({
                if (it is SystemMessageInfo) {
                    if (it.type == SystemMessageType.ONLINE) {
                        LogUtils.error("SystemMessageInfo = ${it.message}")
                        it.message?.let { m -> noticeAdapter.addItemToTop(m, isResumed()) }
                    }
                }
            }, {})
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onRefreshed() {
        // The swipe spinner is stopped at once because loadNotices shows its own loading dialog.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        noticeAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
        lastTime = DateUtils2.currentTime()
        page = 1
        loadNotices()
    }

    override fun initData() {
        //操作
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view: View -> onBackClicked(view) }
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { onRefreshed() }

        //监听
        findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Returns early unless the adapter reports that loading has finished.
                    if (!noticeAdapter.isLoadFinished()) return
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        val lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition()
                        val itemCount = manager.itemCount
                        // Requests the next page only once scrolling has stopped with the last
                        // item fully visible; with 20 items, that is position 19.
                        if (lastVisibleItemPosition == itemCount - 1) {
                            noticeAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                            ++page
                            loadNotices()
                        }
                    }
                }
            })
        //设置监听
        noticeAdapter.setItemClickListener { mid ->
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            // Looks up a single user by id, so list[0] is the only possible match; an empty result
            // ends with a toast instead of opening the chat.
            UserManager
                .fetchUserInfoBatch(listOf(mid), 0, onSuccess = { list, rc ->
                    DialogHelper.dismissLoadingDialog()
                    if (list.isEmpty()) {
                        ToastUtils.showShortToast("系统异常，未找到对应用户")
                        return@fetchUserInfoBatch
                    }
                    TextChatActivity.startChatFromContext(this, list[0])
                }, cannotFetchAllData = {
                    DialogHelper.dismissLoadingDialog()
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The event is posted before the subscription is disposed, so this activity's own handler
        // can still receive it, though it adds an item only when the event carries a message.
        RxBus.getInstance().post(SystemMessageInfo(SystemMessageType.ONLINE))
        if (!noticeSubscriber.isDisposed) noticeSubscriber.dispose()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinds every row on return, since items inserted by the event handler were added with
        // the resumed flag as it stood at that moment.
        noticeAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        // Makes the status and navigation bars the background colour with dark icons and fits the
        // content to the system windows.
        with(ImmersionBar.with(this, false)) {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
        findViewById<TextView>(R.id.tv_title).text = "上线通知"
    }

    companion object Launcher {
        /**
         * Opens the screen from another BaseActivity with a slide-in-from-right transition.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, OnlineNoticeActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
