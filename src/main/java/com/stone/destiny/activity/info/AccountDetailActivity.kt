/*
 * Shows a paged account history screen in one of two modes: recharge, consume and freeze records
 * behind three top tabs, or an earnings list. Tab clicks, tag clicks, pull-to-refresh and reaching
 * the bottom of the list each reset or advance the shared currentPage, queryTime and category,
 * then start one of four loaders, mostly through selectTag. Each loader posts a JsonObject query
 * and hands the reply's pages, total and item array to showResult, which sets the adapter's load
 * state and replaces or appends rows. initView must run first to read the page type, and
 * initListener must create the adapters before initData attaches listeners to them.
 */
package com.stone.destiny.activity.info

import android.content.Intent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TagListAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.AccountDetailAdapter
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_account_detail.*
import tang.hlcc.chuchu.R

class AccountDetailActivity : BaseActivity() {
    companion object {// 用于启动Activity的方法
        private const val EXTRA_TYPE = "type"
        /**
         * The enum travels as a Serializable extra under EXTRA_TYPE and initView casts it back, so
         * this method is the way to open the screen with a type set.
         */
        fun start(activity: BaseActivity, type: PageType) {
            val intent = Intent(activity, AccountDetailActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * RECHARGE_CONSUME shows the three top tabs; CURRENT_EARNING hides them and pairs the consume
     * tags with the earnings loader.
     */
    enum class PageType { RECHARGE_CONSUME, CURRENT_EARNING }
    private lateinit var mPageType: PageType
    private lateinit var mTagAdapter: TagListAdapter
    private lateinit var mAccountDetailAdapter: AccountDetailAdapter
    /**
     * One-based page number sent as "current"; it is reset to 1 whenever the filter changes and is
     * raised by the scroll listener for each next page.
     */
    private var currentPage = 1
    /**
     * Time snapshot from DateUtils2.formatDate(), taken each time paging restarts at page 1 and
     * reused unchanged for every later page of that list.
     */
    private var queryTime: String = ""
    /**
     * The chosen top tab in RECHARGE_CONSUME mode, one of "recharge", "consume" or
     * "freeze_deduction"; it decides which tag list selectTag reads, and earnings mode ignores it.
     */
    private var category: String = ""

    /**
     * selectTag matches on these label strings, so changing a label here needs the matching branch
     * in selectTag changed too.
     */
    private val rechargeTags =
        arrayListOf("全部", "支付宝", "微信", "其他")
    private val freezeTags = arrayListOf("冻结", "扣除")
    private val consumeTags = arrayListOf("全部", "礼物", "私信", "视频", "语音", "缘分匹配", "其他")
    /**
     * Sent as a string in every request; showResult stops paging by the server's page count, not
     * by comparing row counts with this size.
     */
    private val pageSize = "20"

    // A failed next page steps the counter back and re-enables paging.
    private fun onLoadFailed() {
        // A failure on page 1 has nothing to undo, so the counter and the load state are left as
        // they were.
        if (currentPage > 1) {
            currentPage -= 1
            mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        }
    }


    // 加载消耗明细
    private fun loadConsumeDetails(type: String?) {
        // Both observer callbacks dismiss this dialog, whichever way the request ends.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        val apiService = ApiClient.getApiService(this) ?: return
        val map = JsonObject()
        // All four loaders send the same paging fields; they differ in endpoint, extra keys and
        // the name of the array read from the reply.
        map.addProperty("current", currentPage.toString())
        map.addProperty("size", pageSize)
        map.addProperty("time", queryTime)
        map.addProperty("type", type)
        apiService.getConsumeDetailed(map)?.let {
            val observer = object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    onLoadFailed()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    // pages decides whether another page can be requested, while total only
                    // decides whether the empty view is shown.
                    val pages = data.get("pages").asInt
                    val total = data.get("total").asInt
                    val array = data.get("consumeDetailedDTOList").asJsonArray
                    val tempList = array.map { it.asJsonObject }
                    showResult(pages, total, ArrayList(tempList))
                }
            }
            it.subscribeObserverWithActivity(this, observer)
        }
    }

    // 加载收益明细
    private fun loadEarningDetails(type: String?) {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        val apiService = ApiClient.getApiService(this) ?: return
        val map = JsonObject()
        map.addProperty("current", currentPage.toString())
        map.addProperty("size", pageSize)
        map.addProperty("time", queryTime)
        map.addProperty("type", type)
        // This uses the same endpoint as loadConsumeDetails; the flag is the only difference in
        // the request, and the reply is parsed the same way.
        map.addProperty("profitFlag", "1")
        apiService.getConsumeDetailed(map)?.let {
            val observer = object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    onLoadFailed()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    val pages = data.get("pages").asInt
                    val total = data.get("total").asInt
                    val array = data.get("consumeDetailedDTOList").asJsonArray
                    val tempList = array.map { it.asJsonObject }
                    showResult(pages, total, ArrayList(tempList))
                }
            }
            it.subscribeObserverWithActivity(this, observer)
        }
    }

    // 冻结和扣除
    private fun loadOtherInfoList(type: String?) {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        val apiService = ApiClient.getApiService(this) ?: return
        val map = JsonObject()
        // The id is null when UserManager returns no user info.
        map.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
        map.addProperty("current", currentPage.toString())
        map.addProperty("size", pageSize)
        map.addProperty("time", queryTime)
        map.addProperty("type", type)
        apiService.getOtherDiamondInfo(map)?.let {
            val observer = object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    onLoadFailed()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    val pages = data.get("pages").asInt
                    val total = data.get("total").asInt
                    // Freeze and deduction rows come back under "otherInfoList", not the consume
                    // array name.
                    val array = data.get("otherInfoList").asJsonArray
                    val tempList = array.map { it.asJsonObject }
                    showResult(pages, total, ArrayList(tempList))
                }
            }
            it.subscribeObserverWithActivity(this,observer)
        }
    }

    // 加载充值记录列表
    private fun loadRechargeList(channel: String?) {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        val apiService = ApiClient.getApiService(this) ?: return
        val map = JsonObject()
        map.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
        map.addProperty("current", currentPage.toString())
        map.addProperty("size", pageSize)
        map.addProperty("time", queryTime)
        // The recharge filter goes under "channel" instead of "type", and null stands for the all
        // tag.
        map.addProperty("channel", channel)
        apiService.getRechargeInfo(map)?.let {
            val observer = object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    onLoadFailed()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    val pages = data.get("pages").asInt
                    val total = data.get("total").asInt
                    val array = data.get("rechargeList").asJsonArray
                    val tempList = array.map { it.asJsonObject }
                    showResult(pages, total, ArrayList(tempList))
                }
            }
            it.subscribeObserverWithActivity(this,observer)
        }
    }

    // 返回
    private fun onBackClicked(view : View){
        finish()
    }

    private fun onRechargeTabClicked(view : View){
        // Changing tabs restarts paging: category, tag list, row type and queryTime change
        // together before page 1 loads.
        category = "recharge"
        recyclerView.scrollToPosition(0)

        rechargeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_FF07082F,
                null
            )
        )
        consumeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        freezeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        // New tags change what each tag index means inside selectTag, which reads the list that
        // matches category.
        mTagAdapter.replaceItems(rechargeTags)
        mAccountDetailAdapter.setType(AccountDetailAdapter.DetailType.RECHARGE)
        queryTime = DateUtils2.formatDate()
        currentPage = 1
        // FINISH re-enables bottom paging in case the previous list reached its last page and
        // showResult set NULL.
        mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        loadRechargeList(null)
    }

    private fun onConsumeTabClicked(view : View){
        category = "consume"
        recyclerView.scrollToPosition(0)
        rechargeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        consumeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_FF07082F,
                null
            )
        )
        freezeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        mTagAdapter.replaceItems(consumeTags)
        mAccountDetailAdapter.setType(AccountDetailAdapter.DetailType.CONSUME)
        queryTime = DateUtils2.formatDate()
        currentPage = 1
        mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        // A tab switch always starts on the unfiltered list (null type).
        loadConsumeDetails(null)

    }

    private fun onFreezeTabClicked(view : View){
        category = "freeze_deduction"
        recyclerView.scrollToPosition(0)

        rechargeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        consumeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_ffb2b3ba,
                null
            )
        )
        freezeTab.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_FF07082F,
                null
            )
        )
        mTagAdapter.replaceItems(freezeTags)
        mAccountDetailAdapter.setType(AccountDetailAdapter.DetailType.FREEZE_DEDUCTION)
        queryTime = DateUtils2.formatDate()
        currentPage = 1
        mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        // This loads the FREEZE list directly, without selectTag, which matches the first freeze
        // tag.
        loadOtherInfoList("FREEZE")
    }

    //下拉刷新
    private fun onRefresh(){
        queryTime = DateUtils2.formatDate()
        currentPage = 1
        mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        // The reload keeps the chosen tag, so a refresh keeps the current filter.
        selectTag(mTagAdapter.getChosenIndex())
        // The spinner stops at once, not when the reply arrives; the loading dialog covers the
        // wait.
        refreshLayout.isRefreshing = false
    }

    // 1:充值和消耗财富明细的标签 2:收益明细的标签
    private fun selectTag(idx: Int) {
        // It turns a tag index into a filter code by reading the label from the list for the mode
        // and category. For example, category "consume" and idx 1 give consumeTags[1], which leads
        // to loadConsumeDetails("GIFT"). An idx past the end of that list throws.
        when (mPageType) {
            PageType.RECHARGE_CONSUME -> {
                when (category) {
                    "recharge" -> {
                        when (rechargeTags[idx]) {
                            "全部" -> loadRechargeList(null)
                            "微信" -> loadRechargeList("WECHAT")
                            "支付宝" -> loadRechargeList("ALIPAY")
                            "苹果" -> loadRechargeList("APPLEPAY")
                            "其他" -> loadRechargeList("OTHER")
                        }
                    }
                    "consume" -> {
                        when (consumeTags[idx]) {
                            "全部" -> loadConsumeDetails(null)
                            "礼物" -> loadConsumeDetails("GIFT")
                            "语音" -> loadConsumeDetails("VOICE")
                            "视频" -> loadConsumeDetails("VIDEO")
                            "缘分匹配" -> loadConsumeDetails("MATCH")
                            "私信" -> loadConsumeDetails("MES")
                            "其他" -> loadConsumeDetails("OTHER")
                        }
                    }
                    "freeze_deduction" -> {
                        // Index 0 gives FREEZE and index 1 gives DEDUCT, both through the same
                        // loader.
                        when (freezeTags[idx]) {
                            "冻结" -> loadOtherInfoList("FREEZE")
                            "扣除" -> loadOtherInfoList("DEDUCT")
                        }


                    }
                }
            }
            // Earnings use consumeTags and do not look at category.
            PageType.CURRENT_EARNING -> {
                when (consumeTags[idx]) {
                    "全部" -> loadEarningDetails(null)
                    "礼物" -> loadEarningDetails("GIFT")
                    "语音" -> loadEarningDetails("VOICE")
                    "视频" -> loadEarningDetails("VIDEO")
                    "缘分匹配" -> loadEarningDetails("MATCH")
                    "私信" -> loadEarningDetails("MES")
                    "其他" -> loadEarningDetails("OTHER")
                }
            }

        }
    }

    // 显示结果
    private fun showResult(pages: Int, total: Int, list: ArrayList<JsonObject>) {
        // For example, pages 3 with currentPage 2 gives FINISH so another page may load, while
        // currentPage 3 gives NULL.
        mAccountDetailAdapter.setLoadState(
            if (currentPage < pages) LoadMoreAdapter.LoadState.FINISH
            else LoadMoreAdapter.LoadState.NULL
        )
        // An empty result hides the list but leaves the adapter's rows in place behind the empty
        // text.
        if (total == 0) {
            textEmpty.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
            return
        }
        textEmpty.visibility = View.GONE
        refreshLayout.visibility = View.VISIBLE
        // Page 1 replaces rows so that a new filter or a refresh starts clean; later pages append.
        if (currentPage == 1) mAccountDetailAdapter.replaceItems(list)
        else mAccountDetailAdapter.addItems(list)
    }

    override fun initData() {
        // These listeners use mTagAdapter and mAccountDetailAdapter, which initListener must
        // already have created.
        btBack.setOnClickListener {  onBackClicked(it)}
        rechargeTab.setOnClickListener { onRechargeTabClicked(it) }
        consumeTab.setOnClickListener { onConsumeTabClicked(it)}
        freezeTab.setOnClickListener { onFreezeTabClicked(it)}
        mTagAdapter.setOnItemClickListener {
            // A tag click resets paging the same way a tab switch does before loading the chosen
            // filter.
            recyclerView.scrollToPosition(0)
            queryTime = DateUtils2.formatDate()
            currentPage = 1
            mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            selectTag(it)
        }
        refreshLayout.setOnRefreshListener {   onRefresh()
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Next-page loads are gated by the adapter's load state, which is set to LOADING
                // below before each next-page request.
                if (!mAccountDetailAdapter.isLoadFinished()) return
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        // This fires only when the last item counted by the layout manager is
                        // fully visible; with 20 items that means position 19.
                        if (manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1) {
                            // The counter moves before the request, and onLoadFailed moves it back
                            // if that page fails.
                            currentPage += 1
                            mAccountDetailAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                            selectTag(mTagAdapter.getChosenIndex())
                        }
                    }
                }
            }
        })
    }

    override fun initListener() {
        // This reads mPageType, so initView must have run first.
        mTagAdapter = TagListAdapter(this)
        tagListView.adapter = mTagAdapter
        mAccountDetailAdapter = AccountDetailAdapter(this)
        recyclerView.adapter = mAccountDetailAdapter

        when (mPageType) {
            PageType.RECHARGE_CONSUME -> {
                tvTitle.text = "收支记录"
                layoutTopTab.visibility = View.VISIBLE
                // The starting category must match the recharge tags set below, because selectTag
                // reads the list that category picks.
                category = "recharge"
                mAccountDetailAdapter.setType(AccountDetailAdapter.DetailType.RECHARGE)
                mTagAdapter.replaceItems(rechargeTags)
                queryTime = DateUtils2.formatDate()
                loadRechargeList(null)
            }
            PageType.CURRENT_EARNING -> {
                tvTitle.text = "收益明细"
                layoutTopTab.visibility = View.GONE
                mAccountDetailAdapter.setType(AccountDetailAdapter.DetailType.EARNING)
                mTagAdapter.replaceItems(consumeTags)
                queryTime = DateUtils2.formatDate()
                loadEarningDetails(null)
            }
        }
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }.init()
        // The cast throws if the activity was started without a type extra, because later steps
        // need mPageType set.
        mPageType = intent.getSerializableExtra(EXTRA_TYPE) as PageType
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_account_detail
    }
}
