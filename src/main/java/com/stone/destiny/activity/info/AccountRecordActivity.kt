/*
 * Shows a paged list of a user's exchange or settlement records, chosen by the Type extra passed
 * through start or startForResult. initListener reads that type, fills the filter tag list and
 * requests the first page. loadExchange and loadSettlement build a JSON request from the shared
 * pageIndex, queryTime and filter label. Both hand responses to onDataLoaded, which replaces or
 * appends adapter items. Scrolling to the bottom, pull-to-refresh, confirming a filter and a
 * successful return from the detail page all call those loaders again, while tagIndex holds the
 * applied filter and the tag adapter's chosen index holds the pending one until confirm.
 */
package com.stone.destiny.activity.info

import app.adapter.AccountRecordAdapter
import app.adapter.TagListAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_list.*
import tang.hlcc.chuchu.R
import app.support.RxTimers
import app.toast.ToastUtils

class AccountRecordActivity : BaseActivity() {

    companion object {
        private const val TYPE_KEY = "type"

        /**
         * Opens the list for one record type with a slide-in transition; the type travels as a
         * serializable extra under TYPE_KEY, which initListener requires.
         */
        fun start(activity: BaseActivity, type: Type) {
            val intent = Intent(activity, AccountRecordActivity::class.java)
            intent.putExtra(TYPE_KEY, type)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        /**
         * Same as start, but lets the caller receive RESULT_OK, which this activity sets after the
         * detail page reports a change.
         */
        fun startForResult(activity: BaseActivity, type: Type, requestCode: Int) {
            val intent = Intent(activity, AccountRecordActivity::class.java)
            intent.putExtra(TYPE_KEY, type)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    enum class Type {
        EXCHANGE, SETTLEMENT
    }

    /**
     * Read once from the intent in initListener; decides which filter list, endpoint and item
     * click behaviour are used.
     */
    private lateinit var mType: Type
    private lateinit var mTagAdapter: TagListAdapter
    private lateinit var mAccountRecordAdapter: AccountRecordAdapter
    /**
     * Index of the filter currently applied to requests, into exchangeFilters or settlementFilters
     * depending on mType; it changes only on confirm.
     */
    private var tagIndex: Int = 0
    /**
     * One-based page number sent as "current"; incremented before a load-more request and rolled
     * back if that request fails.
     */
    private var pageIndex: Int = 1
    /**
     * Timestamp sent with every page request; set on the first load and on refresh, but kept while
     * paging and on filter confirm, so later pages are queried against the same moment.
     */
    private var queryTime: String = ""
    /**
     * Labels shown as exchange filter tags; loadExchange matches these exact strings, so editing a
     * label here without editing its branch there makes that filter send no condition. Index 0
     * matches no branch and means no filter.
     */
    private val exchangeFilters = arrayListOf(
        "全部",
        "支付宝",
        "微信",
        "银行卡",
        "待审核",
        "审核失败",
        "已打款",
        "已取消",
        "打款失败",
        "打款中"
    )

    /**
     * Settlement filter labels; every one except index 0 has a matching branch in loadSettlement
     * that sets tradeType.
     */
    private val settlementFilters = arrayListOf(
        "全部",
        "日结算",
        "兑换扣除",
        "扣除",
        "兑换失败返还",
        "兑换取消返还",
        "冻结返还",
        "冻结",
        "其他"
    )
    /**
     * Sent as a string in the "size" field of both requests.
     */
    private val pageSize = "20"

    // request code for the exchange detail page
    private val requestCode = 1

    override fun getContentLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun initView() {
        //公用
        val mImmersionBar = ImmersionBar.with(this, false)
        mImmersionBar.fitsSystemWindows(true)
        mImmersionBar.statusBarColor(R.color.color_background_major)
        mImmersionBar.navigationBarColor(R.color.color_background_minor)
        mImmersionBar.statusBarDarkFont(true)
        mImmersionBar.navigationBarDarkIcon(true)
        mImmersionBar.init()

        //右侧文本内容
        tv_settings.text = "筛选"
        tv_settings.visibility = View.VISIBLE
    }

    override fun initListener() {
        // The cast fails if the activity was launched without the TYPE_KEY extra, so callers
        // should go through start or startForResult.
        mType = intent.getSerializableExtra(TYPE_KEY) as Type
        mTagAdapter = TagListAdapter(this)
        mRecyclerView.adapter = mTagAdapter
        mAccountRecordAdapter = AccountRecordAdapter(this)
        rv_record.adapter = mAccountRecordAdapter
        //初始化
        if (mType == Type.EXCHANGE) {
            tv_title.text = "兑换记录"
            iv_background.setImageResource(R.mipmap.icn_exchange_nothing)
            tv_background_desc.text = "您还没有过兑换记录"
            mTagAdapter.replaceItems(exchangeFilters)
            mAccountRecordAdapter.setRecordType(Type.EXCHANGE)
            queryTime = DateUtils2.formatDateTime()
            pageIndex = 1
            // Passing null here is equivalent to passing the index 0 label, since neither matches
            // any filter branch in loadExchange.
            loadExchange(null)
        } else if (mType == Type.SETTLEMENT) {
            tv_title.text = "结算记录"
            iv_background.setImageResource(R.mipmap.icn_settlement_nothing)
            tv_background_desc.text = "您还没有过结算记录"
            mTagAdapter.replaceItems(settlementFilters)
            mAccountRecordAdapter.setRecordType(Type.SETTLEMENT)
            queryTime = DateUtils2.formatDateTime()
            pageIndex = 1
            mAccountRecordAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
            loadSettlement(null)
        }
    }

    override fun initData() {
        iv_back.setOnClickListener { this.onBackClick(it) }
        tv_settings.setOnClickListener { this.onFilterClick(it) }
        ll_filter_mask.setOnClickListener { this.onMaskClick(it) }
        // Settlement rows have no detail page; exchange rows open it with requestCode so
        // onActivityResult can refresh afterwards.
        mAccountRecordAdapter.setItemClickListener { data, _ ->
            if (mType == Type.SETTLEMENT) return@setItemClickListener
            ExchangeDetailActivity.start(this, data, requestCode)
        }
        mTagAdapter.setOnItemClickListener { }
        btn_reset.setOnClickListener { this.onResetClick(it) }
        btn_confirm.setOnClickListener { this.onConfirmClick(it) }
        srl_refresh_layout.setOnRefreshListener { this.onRefreshClick() }
        //列表滑动监听
        rv_record.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Load more fires only when the adapter reports the previous load finished, scrolling
            // has stopped, and the last item is fully visible. Example: with 20 items loaded,
            // position 19 fully visible requests page 2 with the applied filter.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (mAccountRecordAdapter.isLoadFinished()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastCompletelyVisibleItemPosition: Int =
                            (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                        if (lastCompletelyVisibleItemPosition == (recyclerView.layoutManager?.itemCount
                                ?: 0) - 1
                        ) {
                            //到最底部了
                            pageIndex++
                            mAccountRecordAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
                            when (mType) {
                                Type.EXCHANGE -> {
                                    this@AccountRecordActivity.loadExchange(exchangeFilters[tagIndex])
                                }
                                Type.SETTLEMENT -> {
                                    this@AccountRecordActivity.loadSettlement(settlementFilters[tagIndex])
                                }
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * A RESULT_OK from the exchange detail page is forwarded to this activity's own caller, and
     * the list reloads from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            this.refresh()
        }
    }

    //刷新
    private fun refresh() {
        // Unlike onConfirmClick, refresh also renews queryTime, so records created since the last
        // query can appear.
        queryTime = DateUtils2.formatDateTime()
        pageIndex = 1
        mAccountRecordAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        // The swipe spinner is stopped right away, before the request; the loading dialog shown by
        // the loader is what stays up while it runs.
        srl_refresh_layout.isRefreshing = false
        when (mType) {
            Type.EXCHANGE -> {
                this.loadExchange(exchangeFilters[tagIndex])
            }
            Type.SETTLEMENT -> {
                this.loadSettlement(settlementFilters[tagIndex])
            }
        }
    }

    //加载兑换记录
    private fun loadExchange(filter: String?) {
        // Dismissed in both the failure and success callbacks below.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.let { api ->
            val jsonObject = JsonObject().apply {
                // Filter fields are added only for matching labels; a null filter or the index 0
                // label adds neither accountType nor status. Payment channel labels set
                // accountType, the rest set a status code.
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("current", pageIndex.toString())
                addProperty("size", pageSize)
                addProperty("time", queryTime)
                when (filter) {
                    "支付宝" -> {
                        addProperty("accountType", "ALIPAY")
                    }
                    "微信" -> {
                        addProperty("accountType", "WECHAT")
                    }
                    "银行卡" -> {
                        addProperty("accountType", "BANK")
                    }
                    "待审核" -> {
                        addProperty("status", "00")
                    }
                    "审核失败" -> {
                        addProperty("status", "20")
                    }
                    "已打款" -> {
                        addProperty("status", "31")
                    }
                    "已取消" -> {
                        addProperty("status", "10")
                    }
                    "打款失败" -> {
                        addProperty("status", "30")
                    }
                    "打款中" -> {
                        addProperty("status", "32")
                    }
                }
            }
            api.getDrawInfo(jsonObject)?.subscribeObserverWithActivity(this,
                object : NetworkObserver(this@AccountRecordActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        // Only a failed load-more is undone: the page counter goes back so the
                        // next scroll retries the same page, and the footer state returns to
                        // FINISH. A failed page 1 leaves the list as it was.
                        if (pageIndex > 1) {
                            pageIndex--
                            mAccountRecordAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        }
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        LogUtils.error("getDrawList data = $data")
                        // Expects pages, total and drawList in the response; reading a missing key
                        // throws.
                        onDataLoaded(
                            data["pages"].asInt,
                            data["total"].asInt,
                            ArrayList(data["drawList"].asJsonArray.map { it.asJsonObject })
                        )
                    }
                })
        }
    }

    //加载结算记录
    private fun loadSettlement(filter: String?) {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.let { api ->
            val jsonObject = JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("current", pageIndex.toString())
                addProperty("size", pageSize)
                addProperty("time", queryTime)
                // Unlike loadExchange, tradeType is always added, as null when no label matched,
                // for example for index 0.
                var type: String? = null
                when (filter) {
                    "日结算" -> type = "SETTLE"
                    "兑换扣除" -> type = "EXCHANGE"
                    "扣除" -> type = "DEDUCT"
                    "兑换失败返还" -> type = "FLCASH"
                    "兑换取消返还" -> type = "CANCEL"
                    "冻结返还" -> type = "UNFREEZE"
                    "冻结" -> type = "FREEZE"
                    "其他" -> type = "OTHER"
                }
                addProperty("tradeType", type)
            }
            api.getAccountTradeInfo(jsonObject)?.subscribeObserverWithActivity(this,
                object : NetworkObserver(this@AccountRecordActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        if (pageIndex > 1) {
                            pageIndex--
                            mAccountRecordAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                        }
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        LogUtils.error("getSettlementList data = $data")
                        // Same handling as the exchange response, except the records come from
                        // tradeList.
                        onDataLoaded(
                            data["pages"].asInt,
                            data["total"].asInt,
                            ArrayList(data["tradeList"].asJsonArray.map { it.asJsonObject })
                        )
                    }
                })
        }
    }

    //数据加载完成回调
    private fun onDataLoaded(
        pages: Int,
        total: Int,
        list: ArrayList<JsonObject>
    ) {
        // Marks the end of data once the current page reaches the page count. Example: pages = 3
        // and pageIndex = 3 sets NULL; pageIndex = 2 sets FINISH, so scrolling can request page 3.
        mAccountRecordAdapter.setLoadState(if (pageIndex >= pages) LoadMoreAdapter.LoadState.NULL else LoadMoreAdapter.LoadState.FINISH)
        // A zero total swaps the list for the empty-state view set up in initListener. Page 1
        // replaces the items; later pages append.
        if (total == 0) {
            ll_background.visibility = View.VISIBLE
            srl_refresh_layout.visibility = View.GONE
        } else {
            ll_background.visibility = View.GONE
            srl_refresh_layout.visibility = View.VISIBLE
            if (pageIndex == 1) {
                mAccountRecordAdapter.replaceItems(list)
            } else {
                mAccountRecordAdapter.addItems(list)
            }
        }
    }

    //UI
    private fun onBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

    private fun onFilterClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Toggles the filter panel; nothing is applied until confirm.
        ll_filter_mask.visibility = if (ll_filter_mask.visibility == View.GONE) View.VISIBLE else View.GONE
    }

    private fun onMaskClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Closing through the mask drops an unconfirmed choice by resetting the tag adapter to the
        // applied tagIndex, then hides the panel after 100 ms.
        mTagAdapter.setChosenIndex(tagIndex)
        RxTimers.startCountdown(100, unit = TimeUnit.MILLISECONDS) {
            ll_filter_mask.visibility = View.GONE
        }
    }

    private fun onResetClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Only moves the pending choice to index 0; the list is not reloaded until confirm.
        mTagAdapter.setChosenIndex(0)
    }

    private fun onConfirmClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Commits the pending choice, then reloads from page 1 with the existing queryTime.
        tagIndex = mTagAdapter.getChosenIndex()
        // a new filter starts again from the first page
        pageIndex = 1
        when (mType) {
            Type.EXCHANGE -> this.loadExchange(exchangeFilters[tagIndex])
            Type.SETTLEMENT -> this.loadSettlement(settlementFilters[tagIndex])
        }
        ll_filter_mask.visibility = View.GONE
    }

    private fun onRefreshClick() {
        this.refresh()
    }

}
