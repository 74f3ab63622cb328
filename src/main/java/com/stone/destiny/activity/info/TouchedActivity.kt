/*
 * Screen that lists, page by page, the records returned by queryBeckoningRecord. initListener
 * builds the adapter and loads page 1; initData then wires back, refresh, row clicks and
 * scroll-to-end paging. Every path that needs data goes through loadList, which posts currentPage,
 * a page size of 20 and timeToken. Its observer sets the adapter's load state, toggles the empty
 * view, and replaces or appends rows. Refresh resets both currentPage and timeToken, scrolling
 * advances the page, and a failed later page rolls it back.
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

class TouchedActivity : BaseActivity() {
    companion object {
        /**
         * overridePendingTransition is called right after startActivity so the slide animation
         * applies to this launch.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, TouchedActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
    /**
     * 1-based page that loadList sends. It is raised before a next-page load and lowered again if
     * that load fails.
     */
    private var currentPage = 1
    /**
     * Time string captured on first load and on each refresh. It is sent as "time" with every page
     * of that pass.
     */
    private var timeToken = ""
    private val pageSize = "20"
    private lateinit var mTouchedAdapter: FriendListAdapter

    override fun getContentLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
        findViewById<TextView>(R.id.tvTitle).text = "我心动的"
    }

    /**
     * Assigns the lateinit mTouchedAdapter, which initData dereferences, so this must run before
     * initData.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.ivEmpty).setImageResource(R.mipmap.icn_earning_nothing)
        findViewById<TextView>(R.id.tvEmpty).text = "您还没有对任何用户心动"
        mTouchedAdapter = FriendListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mTouchedAdapter
        timeToken = DateUtils2.getCurrentTimeString()
        loadList()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // A row click fetches the profile for beckoningUserId, stops if that user is banned, and
        // otherwise opens UserInfoActivity. The second lambda closes the loading dialog.
        mTouchedAdapter.setItemClickListener { itemData, _ ->
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            val targetUserId = itemData["beckoningUserId"].asString
            UserManager.fetchUserInfoBatch(listOf(targetUserId), 0, { it, _ ->
                if (UserManager.checkUserBanned(this, it[0])) {
                    return@fetchUserInfoBatch
                }
                UserInfoActivity.launch(this, it[0])
            },{
                DialogHelper.dismissLoadingDialog()})
        }
        // Pull-to-refresh hides the spinner at once, since loadList's dialog shows progress
        // instead. It then restarts from page 1 with a fresh time token.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            timeToken = DateUtils2.getCurrentTimeString()
            currentPage = 1
            // Clears a NULL state that the previous last-page response may have set.
            mTouchedAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadList()
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                // The next page loads only when the adapter reports loading finished, scrolling
                // has stopped, and the last row is fully visible.
                if (!mTouchedAdapter.isLoadFinished()) return
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                val totalItemCount = linearLayoutManager.itemCount
                // Example: with 20 rows, paging triggers only when position 19 is completely
                // visible.
                if (lastVisibleItemPosition != totalItemCount - 1) return
                // The page is advanced before the request, so loadList sends the new number.
                currentPage++
                mTouchedAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                loadList()
            }
        })
    }

    private fun loadList() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        val apiService = ApiClient.getApiService(this)
        apiService?.run {
            val params = JsonObject()
            params.addProperty("current",currentPage.toString())
            params.addProperty("size",pageSize)
            params.addProperty("time",timeToken)
            queryBeckoningRecord(params)?.subscribeObserverWithActivity(this@TouchedActivity, object : NetworkObserver(this@TouchedActivity){
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    DialogHelper.dismissLoadingDialog()
                    // A failed later page undoes the increment and resets the state to FINISH, so
                    // scrolling to the end again retries the same page. A failed page 1 only shows
                    // a toast.
                    if (currentPage > 1) {
                        currentPage--
                        mTouchedAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                    }
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    // pages is the server's page count. With pages = 3, page 3 sets NULL, while
                    // pages 1 and 2 set FINISH.
                    mTouchedAdapter.setLoadState(if (currentPage >= data["pages"].asInt)
                        LoadMoreAdapter.LoadState.NULL else
                        LoadMoreAdapter.LoadState.FINISH)
                    // A total of 0 swaps the list for the empty view. Otherwise the list is shown
                    // again, undoing any earlier empty state.
                    if (data["total"].asInt == 0){
                        findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
                        // Page 1, from the first load or a refresh, replaces the rows; later pages
                        // append to them.
                        if (currentPage == 1){
                            mTouchedAdapter.replaceItems(ArrayList(data["beckoningList"].asJsonArray.map { it.asJsonObject }))
                        }else{
                            mTouchedAdapter.addItems(ArrayList(data["beckoningList"].asJsonArray.map { it.asJsonObject }))
                        }
                    }
                }
            })
        }
    }
}
