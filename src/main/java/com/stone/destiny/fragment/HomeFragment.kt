/*
 * Runs the home screen: a tabbed user list ("推荐" recommended and "新人" new users), a gift-message
 * ticker that changes every 3 seconds, and an entry point into matching. Both tabs share one
 * adapter. The visible tab is recorded by the visibility of ll_recommend, and refresh, load-more
 * and avatar edits read that visibility to pick between recommendList and newUserList. Gift texts
 * reach latestGiftTexts from the broadcast request and from the event bus; the ticker moves them
 * through the pending and cached queues. homeAdapter is created in initData and must exist before
 * initListener, the loaders or onUserHeartResult touch it.
 */
package com.stone.destiny.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.logcat.Logger
import com.stone.destiny.activity.communicate.MatchingActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.activity.live.activity.RequestProxy
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.adapter.UserListAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.GiftMsg
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import app.api.NetworkObserver
import app.fragment.BaseFragment
import call.CallManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.item_tab.view.*
import app.support.AnalyticsUtil
import app.support.RxTimers
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * @类名: HomeFragment
 * @描述: 首页
 */
class HomeFragment : BaseFragment() {

    /* 页面退出后停止消息订阅 */
    private lateinit var messageSubscriber: Disposable
    /**
     * Handle of the 3-second ticker started by startGiftTicker; disposed in onDestroy, so
     * initListener must have run before then.
     */
    private lateinit var giftMessageSubscriber: Disposable
    /**
     * One adapter for both tabs; switching tabs hands it recommendList or newUserList through
     * assignItems rather than building a new adapter.
     */
    private lateinit var homeAdapter: UserListAdapter
    /**
     * Opens the user detail page; its result goes to onUserHeartResult.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Set for one second by the follow and live-channel listeners so repeated taps in that window
     * are ignored.
     */
    private var busy = false
    /**
     * Request code for the camera and microphone request made in startMatching;
     * onRequestPermissionsResult ignores any other code.
     */
    private val permissionRequestCode = 1
    /**
     * Rows of the recommended tab; firstFlag loads replace it, load-more pages append to it.
     */
    private val recommendList = ArrayList<JsonObject>()
    /**
     * Rows of the new-user tab, filled the same way; it is first loaded when that tab is first
     * selected while the list is empty.
     */
    private val newUserList = ArrayList<JsonObject>()

    /* 轮播礼物消息各个缓存集合 */
    private val cachedGiftTexts = ArrayBlockingQueue<SpannableStringBuilder>(100)
    /**
     * Queue the ticker shows from, one text per tick; cachedGiftTexts keeps the texts already
     * shown so they can be cycled again when this queue runs dry.
     */
    private val pendingGiftTexts = ArrayBlockingQueue<SpannableStringBuilder>(100)
    /**
     * Newest gift texts that have not joined the cycle yet; appendGiftMessage keeps at most 10 by
     * dropping the oldest, and the ticker moves them into pendingGiftTexts and then clears this
     * queue.
     */
    private val latestGiftTexts = ArrayBlockingQueue<SpannableStringBuilder>(100)

    /**
     * ---- 用户详情页返回后的回调 ----
     */
    private fun onUserHeartResult(result: ActivityResult) {
        // ------ 将两个列表中对应用户的isHeart置为1 ------
        if (result.resultCode != Activity.RESULT_OK) return
        // Only an OK result that carries "user_id" marks rows; the same user may appear in both
        // lists, so both are scanned and each matching row gets isHeart 1 before one full adapter
        // refresh.
        val data: Intent? = result.data
        val id = data?.getStringExtra("user_id") ?: return
        recommendList.forEach {
            if (it["id"].asString == id) {
                it.addProperty("isHeart", 1)
            }
        }
        newUserList.forEach {
            if (it["id"].asString == id) {
                it.addProperty("isHeart", 1)
            }
        }
        homeAdapter.notifyDataSetChanged()
    }

    /**
     * 创建消息轮播项配置
     */
    private fun createMarqueeView(): View {
        val textView = TextView(baseActivity)
        textView.setSingleLine()
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        textView.setTextColor(
            ResourcesCompat.getColor(
                baseActivity.resources,
                R.color.white,
                null
            )
        )
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setPadding(10, 0, 0, 0)
        textView.gravity = (Gravity.START or Gravity.CENTER_VERTICAL)
        val layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        layoutParams.gravity = (Gravity.START or Gravity.CENTER_VERTICAL)
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * ---- 设置缘分计划按钮图标 ----
     */
    fun setMatchingTipsIcon(tips: Boolean) {
        // Public so other code can switch the floating matching icon between its plain image and
        // the "tips" image.
        if (tips) {
            iv_matching.setImageResource(R.mipmap.icn_matching_tips)
        } else {
            iv_matching.setImageResource(R.mipmap.icn_matching)
        }
    }

    /**
     * ---- 追加礼物消息到展示缓存集合 ----
     */
    @Synchronized
    private fun appendGiftMessage(msg: GiftMsg) {
        // The oldest entry is evicted before the new message is checked, which keeps the queue at
        // 10 or fewer entries.
        if (latestGiftTexts.size >= 10) {
            latestGiftTexts.remove()
        }
        val text = latestGiftTexts
        val builder = SpannableStringBuilder()
        val sendLen: Int
        val acceptLen: Int
        val countLen: Int
        // Reads the lengths of the sender, receiver and count fields before building anything; any
        // exception here logs and drops the message, so nothing partial is queued.
        try {
            sendLen = msg.broadSendName.length
            acceptLen = msg.broadAcceptName.length + sendLen + 1
            countLen = msg.giftCount.length
        } catch (e: Exception) {
            LogUtils.info("轮播礼物消息异常，已拦截(${e.message})")
            e.printStackTrace()
            return
        }
        // Builds "sender给receiver送了count个gift". Example: sender "Ann" (3), receiver "Bo" (2),
        // count "5", gift "Rose" gives "Ann给Bo送了5个Rose". sendLen is 3, and acceptLen is 2+3+1 = 6,
        // the end index of the receiver.
        builder.append("${msg.broadSendName}给${msg.broadAcceptName}送了${msg.giftCount}个${msg.giftName}")
        builder.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_ff81fa8a,
                    null
                )
            ), 0, sendLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Colors the receiver from just after "给" (index sendLen+1) up to acceptLen; in the
        // example that is indices 4 to 6, "Bo".
        builder.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_ff81fa8a,
                    null
                )
            ), sendLen + 1, acceptLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Colors the gift name: after the receiver come "送了" (2 chars), the count and "个", so the
        // gift starts at acceptLen+countLen+3; in the example that is 6+1+3 = 10, "Rose", running
        // to the end of the text. The sender, receiver and gift name get the same color, while the
        // count and the joining words keep the white set on the label.
        builder.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_ff81fa8a,
                    null
                )
            ), countLen + acceptLen + 3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Capacity is 100 while this queue is trimmed to 10, so this add does not reach the limit
        // at which ArrayBlockingQueue.add throws.
        text.add(builder)
    }

    /**
     * The first tick fires immediately and then every 3 seconds. Each tick takes the next text
     * from pendingGiftTexts. When that queue is empty it builds a new cycle from latestGiftTexts
     * and cachedGiftTexts before taking one.
     */
    private fun startGiftTicker() {
        // ------ 每3秒切换一次 ------
        giftMessageSubscriber = RxTimers.startInterval(0, 3, TimeUnit.SECONDS) {
            // ------ 首页不可见时停止轮播 ------
            if (isHidden) return@startInterval
            synchronized(baseActivity) {
                // A non-null text skips the refill entirely, so new messages wait in
                // latestGiftTexts until the current cycle has been fully shown.
                var text = pendingGiftTexts.poll()
                if (text == null) {
                    val size: Int = latestGiftTexts.size
                    if (size == 0) {
                        // If no message has been seen yet, the tick does nothing and the label
                        // keeps its current text.
                        if (cachedGiftTexts.size == 0) return@synchronized
                        // ------ 将用过的礼物轮播消息重新循环 ------
                        for (e in cachedGiftTexts) {
                            pendingGiftTexts.add(e)
                        }
                    }
                    // ------ 将最新的礼物轮播消息纳入循环，并删除等量的旧礼物轮播消息 ------
                    else if (size < 10) {
                        // With 1 to 9 new texts, the new ones are shown first and an equal number
                        // of the oldest shown texts are dropped. Example: 8 cached and 3 new give
                        // a cycle of 3 new plus the 5 newest cached, still 8 in total.
                        for (e in latestGiftTexts) {
                            pendingGiftTexts.add(e)
                        }
                        // The loop is guarded because cachedGiftTexts can hold fewer entries than
                        // there are new texts.
                        for (i in 0 until size) {
                            if (cachedGiftTexts.size > 0) {
                                cachedGiftTexts.remove()
                            }
                        }
                        for (e in cachedGiftTexts) {
                            pendingGiftTexts.add(e)
                        }
                    }
                    // ------ 取最新的10个礼物轮播消息纳入循环 ------
                    else {
                        // With 10 new texts, the cycle is exactly those 10 and all previously
                        // shown texts are discarded.
                        for (e in latestGiftTexts) {
                            pendingGiftTexts.add(e)
                        }
                    }
                    // Both source queues are emptied after being copied. The cycle now lives only
                    // in pendingGiftTexts, and cachedGiftTexts refills one text per tick as the
                    // texts are shown.
                    latestGiftTexts.clear()
                    cachedGiftTexts.clear()
                    text = pendingGiftTexts.poll()
                }
                // Each shown text is kept so the next refill can repeat it, then handed to the
                // switcher, which runs the slide in and out animations set in initView.
                cachedGiftTexts.add(text)
                ts_gift_message.setText(text)
            }
        }
    }

    /**
     * ---- 开始匹配 ----
     */
    private fun startMatching() {
        // If either permission is missing, the helper requests them and matching stops here;
        // onRequestPermissionsResult restarts the flow by clicking ll_matching once the first
        // permission is granted.
        if (!PermissionUtils.checkAndRequestPermissionsForFragment(
                baseActivity,
                this,
                permissionRequestCode,
                "进行缘分匹配需要取得录音、摄像头权限才能进行",
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            return
        }
        // Matching is refused while the call screen is visible, because only one call may run at a
        // time.
        if (CallService.activityVisible) {
            ToastUtils.showShortToast("无法同时进行多场通话，请先结束当前通话")
            return
        }
        // This check returns without a toast when CallManager reports it is not available.
        if (!CallManager.isAvailable()) return
        // 记录事件 开始缘分匹配
        AnalyticsUtil.logEvent(AnalyticsEvent.MatchBegin)
        // The loading dialog stays up until the balance request succeeds or fails; both callbacks
        // dismiss it.
        DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
        val service =
            ApiClient.getApiService(baseActivity) ?: return
        val call = service.getUserAccountBalance() ?: return
        call.subscribeObserverWithActivity(
            baseActivity,
            object : NetworkObserver(baseActivity) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    UserManager.updateDiamondBalanceFromJson(data)
                    DialogHelper.dismissLoadingDialog()
                    val needCount = 30
                    // Users whose newUserFlag is true skip the balance check. Others need at least
                    // needCount diamonds: a balance of 25 shows the "not enough diamonds" toast
                    // and stops, while 30 or more continues.
                    if (!data["newUserFlag"].asBoolean) {
                        UserManager.getDiamondBalanceText().also {
                            val diamond = it.toInt()
                            if (diamond < needCount) {
                                ToastUtils.showShortToast("当前剩余钻石不足，无法进行缘分匹配")
                                return
                            }
                        }
                    }
                    // Reached only after the balance was refreshed and, for non-new users, found
                    // sufficient.
                    MatchingActivity.start(baseActivity)
                }
            }
        )
    }

    /**
     * ---- 新用户列表数据加载 ----
     */
    private fun loadNewUsers(firstFlag: Boolean) {
        // Loads one page of new users. firstFlag true means a refresh, which replaces newUserList;
        // false means load-more, which appends. Every path ends by stopping the swipe spinner and
        // setting the adapter's load state.
        val service = ApiClient.getApiService(baseActivity)
        if (service != null) {
            val paramsObject = JsonObject()
            UserManager.getUserInfoOrLoad()?.let {
                paramsObject.addProperty("sex", it.sex)
                paramsObject.addProperty("userId", it.id)
            }
            // The server receives the flag as the string "1" or "0"; sex and userId are sent only
            // when user info is available.
            paramsObject.addProperty("firstFlag", if (firstFlag) "1" else "0")
            val call = service.getHomeNewUsers(paramsObject)
            if (call != null) {
                call.subscribeObserverWithActivity(
                    baseActivity,
                    object : NetworkObserver(baseActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                            refresh_layout?.isRefreshing = false
                            homeAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                        override fun onJsonArray(data: JsonArray) {
                            refresh_layout?.isRefreshing = false
                            DialogHelper.dismissLoadingDialog()
                            var dataList =
                                data.map { element ->
                                    element.asJsonObject
                                }
                            dataList = dataList.toMutableList()
                            // The old rows are cleared only after the response arrives, so the
                            // previous rows stay visible while a refresh is in flight.
                            if (firstFlag) {
                                newUserList.clear()
                            }
                            newUserList.addAll((dataList))
                            val adapter = homeAdapter
                            // An empty page sets LoadState.NULL and any other page sets FINISH;
                            // onRecyclerScrolled only requests another page once isLoadFinished
                            // reports true.
                            adapter.setLoadState(
                                if (data.size() == 0) LoadMoreAdapter.LoadState.NULL
                                else LoadMoreAdapter.LoadState.FINISH
                            )
                            // The code treats an adapter count of 1 as having no user rows and
                            // shows "暂无数据" instead of the list.
                            if (adapter.itemCount == 1) {
                                rv_user.visibility =
                                    View.GONE
                                tv_empty.visibility =
                                    View.VISIBLE
                                tv_empty.text = "暂无数据"
                            } else {
                                rv_user.visibility =
                                    View.VISIBLE
                                tv_empty.visibility =
                                    View.GONE
                            }
                        }
                    }
                )
                return
            }
        }
        // 无法发起请求时恢复列表状态
        refresh_layout?.isRefreshing = false
        // Reached only when no service or request object could be made. The same count-of-1 test
        // decides whether to show the network error text.
        homeAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        if (homeAdapter.itemCount == 1) {
            rv_user.visibility =
                View.GONE
            tv_empty.visibility =
                View.VISIBLE
            tv_empty.text =
                "网络异常，请重新下拉加载数据"
        } else {
            rv_user.visibility =
                View.VISIBLE
            tv_empty.visibility =
                View.GONE
        }
    }

    /**
     * ---- 轮播消息数据加载 ----
     */
    private fun loadBroadcastMessages() {
        // Asks for page 1 with 10 BROADCAST system messages. Each entry is turned into a GiftMsg
        // and queued through appendGiftMessage, so the ticker has content before any bus event
        // arrives.
        val service = ApiClient.getApiService(baseActivity)
        if (service != null) {
            val paramsObject = JsonObject()
            paramsObject.addProperty("current", "1")
            paramsObject.addProperty("size", "10")
            paramsObject.addProperty("messageType", "BROADCAST")
            val call = service.querySystemMessage(paramsObject)
            if (call != null) {
                call.subscribeObserverWithActivity(
                    baseActivity,
                    object : NetworkObserver(baseActivity) {
                        override fun onJsonObject(data: JsonObject) {
                            // A response with more than 10 entries would keep only the last 10,
                            // since appendGiftMessage evicts the oldest.
                            data["systemMessageList"].asJsonArray.forEach { e ->
                                val msg = Gson().fromJson(e, GiftMsg::class.java)
                                appendGiftMessage(msg)
                            }
                        }
                    }
                )
                return
            }
        }
        // 无法发起请求时，5秒后重新加载
        RxTimers.startCountdown(5) {
            // Only the case where no request could be built is retried here. The retry runs after
            // 5 seconds and only while the fragment is still attached.
            if (isAdded) loadBroadcastMessages()
        }
    }

    /**
     * ---- 加载推荐列表数据 ----
     */
    private fun loadRecommendList(firstFlag: Boolean) {
        // Same flow as loadNewUsers but for the recommended tab: firstFlag true replaces
        // recommendList, false appends a page, and the count-of-1 test picks between the list and
        // the empty text.
        val service = ApiClient.getApiService(baseActivity)
        if (service != null) {
            val paramsObject = JsonObject()
            UserManager.getUserInfoOrLoad()?.let {
                paramsObject.addProperty("sex", it.sex)
                paramsObject.addProperty("userId", it.id)
            }
            paramsObject.addProperty("firstFlag", if (firstFlag) "1" else "0")
            val call = service.getHomeUsers(paramsObject)
            if (call != null) {
                call.subscribeObserverWithActivity(
                    baseActivity,
                    object : NetworkObserver(baseActivity) {
                        override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                            refresh_layout?.isRefreshing = false
                            homeAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                        override fun onJsonArray(data: JsonArray) {
                            refresh_layout?.isRefreshing = false
                            DialogHelper.dismissLoadingDialog()
                            var dataList =
                                data.map { element ->
                                    element.asJsonObject
                                }
                            dataList = dataList.toMutableList()
                            if (firstFlag) {
                                recommendList.clear()
                            }
                            recommendList.addAll(dataList)
                            val adapter = homeAdapter
                            adapter.setLoadState(
                                if (data.size() == 0) LoadMoreAdapter.LoadState.NULL
                                else LoadMoreAdapter.LoadState.FINISH
                            )
                            if (adapter.itemCount == 1) {
                                rv_user.visibility =
                                    View.GONE
                                tv_empty.visibility =
                                    View.VISIBLE
                                tv_empty.text = "暂无数据"
                            } else {
                                rv_user.visibility =
                                    View.VISIBLE
                                tv_empty.visibility =
                                    View.GONE
                            }
                        }
                    }
                )
                return
            }
        }
        // 无法发起请求时恢复列表状态
        refresh_layout?.isRefreshing = false
        homeAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH)
        if (homeAdapter.itemCount == 1) {
            rv_user.visibility =
                View.GONE
            tv_empty.visibility =
                View.VISIBLE
            tv_empty.text =
                "网络异常，请重新下拉加载数据"
        } else {
            rv_user.visibility =
                View.VISIBLE
            tv_empty.visibility =
                View.GONE
        }
    }

    /**
     * ---- 帮助按钮点击 ----
     */
    private fun onHelpClicked(view: View) {
        // Opens the broadcast rules dialog; the view argument is unused.
        DialogHelper.showBroadcastRuleDialog(baseActivity)
    }

    private fun onMatchLayoutClicked(view: View) {
        // The banner row and the floating icon both lead into the same permission, call and
        // balance checks.
        startMatching()
    }

    private fun onMatchIconClicked(view: View) {
        startMatching()
    }

    /**
     *  ---- 刷新列表操作 ----
     */
    fun refreshHomeList() {
        // Public entry for a full reload. The app bar is expanded and the list scrolled to the top
        // before LOADING is set, then page 1 of whichever tab is visible is loaded.
        refresh_layout.isRefreshing = true
        // 复位顶部模块
        app_bar.setExpanded(true, true)
        rv_user.scrollToPosition(0)
        // ll_recommend is visible only on the recommended tab, so its visibility decides which
        // list reloads.
        homeAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING)
        // 推荐列表刷新
        if (ll_recommend.visibility == View.VISIBLE)
            loadRecommendList(true)
        // 新人列表刷新
        else loadNewUsers(true)
    }

    private fun onSwipeRefresh() {
        refreshHomeList()
    }

    private fun onAppBarOffsetChanged(it: AppBarLayout, offset: Int) {
        // Offset is 0 when the app bar is fully expanded and negative while it collapses, so
        // pull-to-refresh only works with the header fully open.
        refresh_layout.isEnabled = offset >= 0
        // For users whose sex is "M", the floating icon shows only when the bar is fully
        // collapsed. Example: with a totalScrollRange of 300, offset -300 shows it and -120 hides
        // it.
        if (UserManager.getUserInfoOrLoad()?.sex == "M") {
            iv_matching.visibility =
                if (abs(offset) < it.totalScrollRange) View.GONE else View.VISIBLE
        }
    }

    private fun onRecyclerScrolled(
        it: View,
        sX: Int,
        sY: Int,
        oX: Int,
        oY: Int
    ) {
        // No new page is requested while the previous one is still loading.
        if (!homeAdapter.isLoadFinished()) return
        // 向上滚动时不加载更多
        if (sY - oY < 0) return
        val layoutManager =
            rv_user.layoutManager as LinearLayoutManager
        // Load-more needs more than 5 items after the last index and the last completely visible
        // row within 5 of the end. Example: 21 items give a last index of 20, so loading starts
        // once position 15 is completely visible.
        if (layoutManager.itemCount - 1 > 5 &&
            layoutManager.itemCount - 1 <= layoutManager.findLastCompletelyVisibleItemPosition() + 5
        ) {
            homeAdapter.setLoadState(
                LoadMoreAdapter.LoadState.LOADING, false
            )
            if (ll_recommend.visibility ==
                View.VISIBLE) loadRecommendList(false)
            else loadNewUsers(false)
        }
    }

    /**
     * ---- 设置监听器 ----
     */
    override fun initListener() {
        // The ticker starts here, but it uses ts_gift_message, whose factory and animations are
        // set in initView.
        startGiftTicker()
        /**
         * ---- TabLayout切换事件 ----
         */
        tab_layout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab is identified by its label text, so the labels set in initView and the
                // strings in the when branches below must match.
                val textView =
                    tab.customView?.findViewById<TextView>(R.id.tv_tab) ?: return
                textView.textSize = 19f
                textView.typeface = Typeface.DEFAULT_BOLD
                when (textView.text) {
                    "推荐" -> {
                        // 推荐
                        ll_matching.visibility =
                            if (UserManager.getUserInfoOrLoad()?.sex == "M") View.VISIBLE else View.GONE
                        fl_matching.visibility =
                            if (UserManager.getUserInfoOrLoad()?.sex == "M") View.VISIBLE else View.GONE
                        ll_recommend.visibility =
                            View.VISIBLE
                        // Recommended rows are shown straight from memory; they are not reloaded
                        // here.
                        homeAdapter.assignItems(recommendList)
                        if (homeAdapter.itemCount == 1) {
                            rv_user.visibility =
                                View.GONE
                            tv_empty.visibility =
                                View.VISIBLE
                            tv_empty.text = "暂无数据"
                        } else {
                            rv_user.visibility =
                                View.VISIBLE
                            tv_empty.visibility =
                                View.GONE
                        }
                    }
                    "新人" -> {
                        // 新人
                        ll_matching.visibility =
                            View.GONE
                        fl_matching.visibility =
                            View.GONE
                        ll_recommend.visibility =
                            View.GONE
                        homeAdapter.assignItems(newUserList)
                        // The new-user tab is loaded lazily: page 1 is fetched the first time the
                        // tab is selected, and whenever its list is still empty.
                        if (newUserList.isEmpty()) {
                            loadNewUsers(true)
                        } else {
                            if (homeAdapter.itemCount == 1) {
                                rv_user.visibility =
                                    View.GONE
                                tv_empty.visibility =
                                    View.VISIBLE
                                tv_empty.text = "暂无数据"
                            } else {
                                rv_user.visibility =
                                    View.VISIBLE
                                tv_empty.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                // Either tab opens with the header expanded and the list at the top.
                app_bar.setExpanded(true, true)
                rv_user.scrollToPosition(0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                    // Restores the unselected style, 16sp and regular, against the 19sp bold used
                    // for the selected tab.
                    textSize = 16f
                    typeface = Typeface.DEFAULT
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A swipe triggers the same full reload as refreshHomeList.
        refresh_layout.setOnRefreshListener {
            onSwipeRefresh()
        }
        tv_help.setOnClickListener {
            onHelpClicked(
                it
            )
        }
        ll_matching.setOnClickListener {
            onMatchLayoutClicked(
                it
            )
        }
        iv_matching.setOnClickListener {
            onMatchIconClicked(
                it
            )
        }
        // ------ AppBarLayout滚动监听 ------
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { it, offset ->
            onAppBarOffsetChanged(it, offset)
        })
        rv_user.setOnScrollChangeListener { it, sX, sY, oX, oY ->
            onRecyclerScrolled(it, sX, sY, oX, oY)
        }
        // ------ 用户列表适配器点击事件回调 ------
        homeAdapter.setAvatarListener { id, avatar, i ->
            // ---- 预先准备用户数据 ----
            DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
            // Fetches fresh info for the tapped user first. If the avatar differs from the one
            // shown, row i of the visible tab's list gets the new headIcon and only that row is
            // redrawn. The detail page then opens through resultLauncher. The second callback
            // dismisses the loading dialog.
            UserManager.fetchUserInfoBatch(mutableListOf(id), 0,
                { it, _ ->
                    // ---- 头像有变化时更新列表中的数据 ----
                    val userInfo = it.first()
                    val hasAvatarChanged = avatar != userInfo.avatar
                    if (hasAvatarChanged) {
                        // Position i is applied to whichever list matches the visible tab, so it
                        // has to index the list the adapter is showing.
                        val datalist = if (ll_recommend
                                .visibility == View.VISIBLE
                        ) recommendList else newUserList
                        datalist[i].addProperty("headIcon", userInfo.avatar)
                        homeAdapter.notifyItemChanged(i)
                    }
                    UserInfoActivity.launchForResult(
                        resultLauncher,
                        baseActivity,
                        userInfo
                    )
                },
                {
                    DialogHelper.dismissLoadingDialog()
                }
            )
        }
        homeAdapter.setFollowListener { id, isHeart, onSuccess, onFailure ->
            if (busy) return@setFollowListener
            // busy is checked again inside the lock so two taps that both passed the first check
            // cannot both send a request.
            synchronized(this) {
                if (busy) return@setFollowListener
                // 1秒内防止重复操作
                RxTimers.startCountdown(1, onStart = {
                    busy = true
                }, onFinish = {
                    busy = false
                })
                // The listener's isHeart value is not forwarded; the request is sent with false,
                // and the adapter's own onSuccess and onFailure callbacks are passed through.
                UserManager.sendMatchRequest(
                    baseActivity,
                    id,
                    false,
                    onSuccess,
                    onFailure
                )
            }
        }
        homeAdapter.setItemListener { id, _ ->
            DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
            // Opens a text chat with the first user returned for the tapped id; the second
            // callback dismisses the loading dialog.
            UserManager.fetchUserInfoBatch(mutableListOf(id), 0,
                { it, _ ->
                    TextChatActivity.startChatFromContext(
                        baseActivity,
                        it.first()
                    )
                },
                {
                    DialogHelper.dismissLoadingDialog()
                }
            )
        }
        homeAdapter.setChannelListener { id, channel, _ ->
            if (busy) return@setChannelListener
            // The same one-second busy guard as the follow listener, here protecting the jump into
            // a live channel.
            synchronized(this) {
                if (busy) return@setChannelListener
                // 1秒内防止重复操作
                RxTimers.startCountdown(1, onStart = {
                    busy = true
                }, onFinish = {
                    busy = false
                })
                RequestProxy.start(requireContext(), channel)
                Logger.info("跳转直播间")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // Only SystemMessageInfo events with a non-null giftMsg reach the ticker queues; other
        // event types are ignored, and the error callback is empty.
        messageSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({
            if (it is RxBus.SystemMessageInfo) {
                it.giftMsg?.also { giftMsg ->
                    appendGiftMessage(
                        giftMsg
                    )
                }
            }
        }, {})
        // The adapter starts with the recommended list, since that tab is selected first in
        // initView.
        homeAdapter = UserListAdapter(baseActivity)
        rv_user.adapter = homeAdapter
        homeAdapter.assignItems(recommendList)
        Glide.with(baseActivity).onLowMemory()
        // Both requests start as soon as data is initialised: the ticker messages and page 1 of
        // the recommended list.
        loadBroadcastMessages()
        loadRecommendList(true)
    }

    /**
     * registerForActivityResult has to be called before the fragment reaches STARTED, so the
     * launcher is created here rather than when a row is tapped.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initArgs() {
        /* 用户详情页返回结果 */
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onUserHeartResult(it)
            }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        // Only runs the "enter home" log for the first display.
        onHiddenChanged(false)
        tab_layout.apply {
            newTab().apply {
                val view =
                    View.inflate(baseActivity, R.layout.item_tab, null)
                view.tv_tab.text = "推荐"
                view.tv_tab.textSize = 19f
                view.tv_tab.typeface =
                    Typeface.DEFAULT_BOLD
                addTab(
                    setCustomView(view), true
                )
            }
            // The new-user tab is added unless sex is "W", including when no user info is
            // available, so women see only the recommended tab.
            if (UserManager.getUserInfoOrLoad()?.sex != "W") {
                newTab().apply {
                    val view =
                        View.inflate(baseActivity, R.layout.item_tab, null)
                    view.tv_tab.text = "新人"
                    addTab(setCustomView(view))
                }
            }
        }
        // 设置消息轮播动画
        ts_gift_message.inAnimation =
            AnimationUtils.loadAnimation(baseActivity, R.anim.slide_bottom_in)
        ts_gift_message.outAnimation =
            AnimationUtils.loadAnimation(baseActivity, R.anim.slide_top_out)
        // 设置显示的View，在这里是TextView
        ts_gift_message.setFactory {
            createMarqueeView()
        }
        // The matching banner and the floating icon start visible only for users whose sex is "M";
        // onTabSelected applies the same rule on the recommended tab.
        ll_matching.visibility =
            if (UserManager.getUserInfoOrLoad()?.sex == "M") View.VISIBLE else View.GONE
        fl_matching.visibility =
            if (UserManager.getUserInfoOrLoad()?.sex == "M") View.VISIBLE else View.GONE
    }

    /**
     * 页面销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both subscriptions are lateinit, so this relies on initData and initListener having run;
        // each is disposed only if it is still active.
        if (messageSubscriber.isDisposed.not()) {
            messageSubscriber.dispose()
        }
        if (giftMessageSubscriber.isDisposed.not()) {
            giftMessageSubscriber.dispose()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Only the visible case logs anything. onPause passes true, which logs nothing; the ticker
        // pauses on isHidden, not here.
        if (!hidden) {
            LogUtils.info("enter home")
        }
    }

    override fun onPause() {
        super.onPause()
        onHiddenChanged(true)
    }

    /**
     * 权限请求后响应
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != permissionRequestCode) {
            return
        }
        // Only the first result is checked. Granting it replays the click on ll_matching, which
        // runs startMatching again and re-checks both permissions.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ll_matching.callOnClick()
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            for (it in permissions) {
                // A permission for which no rationale should be shown is treated as permanently
                // denied, and a dialog offers the app settings page. The loop stops after the
                // first such permission, so the dialog appears once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        baseActivity,
                        it
                    )) continue
                DialogHelper.showSmallChooseDialog(
                    baseActivity,
                    "该操作需要取得对应权限，否则无法进行",
                    "去授权",
                    {
                        PermissionUtils.openAppSettings(baseActivity)
                    },
                    "取消"
                )
                break
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the status bar transparent with dark icons, pushes tab_layout below the status bar
        // and colors the navigation bar with the major background color.
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            titleBarMarginTop(tab_layout)
            transparentStatusBar()
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }
}
