/*
 * Shows a three-tab messaging screen: recent instant-messaging conversations, a paged server list
 * of close friends, and the IM friend list, along with a banner, notice entries and a
 * network-state strip. Every change to the conversation list becomes a QueueAction on actionQueue:
 * a page query, a new-message or online-state event from the event bus, a swipe pin or delete, or
 * a batch delete. One background worker applies these actions to topContacts and normalContacts,
 * the same lists handed to ContactAdapter. For each action the worker emits a result triple, and
 * the consumer lambda publishes it to the adapter and the empty-state views, then wakes the
 * worker. Tabs that are not visible only get a pending flag, and their reload runs when the tab is
 * next shown.
 */
package com.stone.destiny.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.fragment.BaseFragment
import callback.SimpleRequestCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.FriendServiceObserve
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.communicate.CallRecordActivity
import com.stone.destiny.activity.communicate.NoReplyActivity
import com.stone.destiny.activity.communicate.OnlineNoticeActivity
import com.stone.destiny.activity.communicate.SystemNoticeActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.adapter.FriendListAdapter
import com.stone.destiny.database.DestinyDatabase
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.DateUtils2 as TimeUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.SlideBarView
import io.reactivex.disposables.Disposable
import app.adapter.CronyListAdapter as CronyAdapter
import stone.custom.view.BannerIndicator
import stone.custom.view.BannerView
import app.support.RxTimers
import app.support.ViewUtils
import com.brideno.common.ui.activity.ActivityStack
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.util.concurrent.TimeUnit

class MessageFragment : BaseFragment() {
    companion object {
        /**
         * This is a single flag for the whole class. It is true while the fragment is shown and
         * set by onHiddenChanged and onResume.
         */
        private var displayed = false

        /**
         * Reads the shared companion flag, so it reflects whichever instance last changed it.
         */
        fun isDisplayed(): Boolean = displayed

        fun setDisplayed(value: Boolean) {
            displayed = value
        }
    }

    /**
     * Each entry names one operation for the queue worker. CLEAR_NORMAL and CLEAR_TOP ignore both
     * payload lists, STATE reads only the event list in the third slot, and every other action
     * reads only the contact list in the second slot.
     */
    enum class QueueAction {
        CLEAR_NORMAL, CLEAR_TOP, GET_NORMAL, GET_TOP, TOP_ADD, TOP_REMOVE, NEW, STATE, DELETE, DELETE_WITH_CHAT
    }

    /**
     * Built in initData and given the very same topContacts and normalContacts objects. The
     * fragment calls applyPendingContacts after a queued change so that the adapter shows the
     * lists' current contents.
     */
    lateinit var contactAdapter: ContactAdapter
    /**
     * Attached to rv_message in initData. Swipe actions queue their work only from inside
     * recoverAll's callback, and batch mode disables it so rows cannot be swiped while selecting.
     */
    private lateinit var weSwipe: cn.we.swipe.helper.WeSwipe
    private lateinit var cronyAdapter: CronyAdapter
    private lateinit var friendAdapter: FriendListAdapter

    /**
     * The event-bus subscription made at the end of initData and disposed in onDestroy. Because it
     * is lateinit, onDestroy assumes initData has run.
     */
    private lateinit var pageCallbackSubscriber: Disposable
    /**
     * Assigned by the worker lambda in startQueueWorker and then used as the monitor for every
     * actionQueue access. Any producer that synchronizes on it before the worker lambda has run
     * would hit an uninitialized lateinit.
     */
    lateinit var handlerThread: Thread

    /**
     * Sent as the onlineFlag of the close-friend query and used to pick the empty-state text. In
     * this class it is set only by the online-only checkbox, to "1" when checked and to null
     * otherwise.
     */
    private var onlineFlag: String? = null
    /**
     * Set for 300 ms after a batch of new contacts is queued. handleContactEvent only buffers
     * events while it is true.
     */
    private var contactLoading = false
    /**
     * Set after an online-state batch is queued and cleared by RxTimers.startCountdown(1). While
     * it is true, handleOnlineEvent only buffers events.
     */
    private var eventLoading = false
    /**
     * True when the local database holds at least one no-reply user for the current account. It is
     * passed to contactAdapter.setShowOnlineStatus after queue results and after the no-reply
     * screen returns.
     */
    private var hasNoReply = false
    /**
     * Maps to orderFlag "0" when true and "1" when false. tv_sort_text flips it.
     */
    private var orderAscending = true
    /**
     * All three pending flags start true, so the first time each tab is shown it loads. Events and
     * friend changes set them again when their tab is not visible. onTabSelected and
     * onHiddenChanged clear a flag just before loading that tab.
     */
    private var showContactPending = true
    private var showCronyPending = true
    private var showFriendPending = true
    /**
     * Loop condition of the queue worker. startQueueWorker sets it to true and onDestroy sets it
     * to false before waking the worker, so the loop exits.
     */
    private var attached = true
    /**
     * True from the moment the worker takes a task until the consumer lambda has published that
     * task's result. While it is true, the worker waits instead of taking the next task.
     */
    private var queueBusy = false
    /**
     * Time in milliseconds of the last full conversation refresh. Setting it to 0 lets the next
     * refresh pass the 30-second throttle in loadContactsWithDefaults.
     */
    private var lastContactRefresh = 0L
    /**
     * Maximum number of sessions asked from queryRecentContacts per page.
     */
    private val pageLimit = 100
    /**
     * Kept as a String because it goes straight into the JSON body of the close-friend query as
     * the size property.
     */
    val pageSize = "20"
    /**
     * The close-friend page to request, starting at 1. Every restart sets it back to 1, and
     * scrolling to the end increments it.
     */
    private var currentPage = 1
    /**
     * Time stamp taken with TimeUtils.formatTime whenever crony paging restarts at page 1. Later
     * pages send the same value.
     */
    private var lastTime = ""

    /**
     * Anchor for loading older conversations: the last session of the most recent non-empty page,
     * or, after a delete, the session of the last remaining normal contact. A null anchor means
     * the first page.
     */
    private var lastContact: RecentContact? = null

    /**
     * Registered in initArgs. The click handlers check isInitialized and call initArgs instead of
     * launching when it is not set yet.
     */
    lateinit var userInfoLauncher: ActivityResultLauncher<Intent>
    private lateinit var noReplyLauncher: ActivityResultLauncher<Intent>

    /**
     * Holds FIFO work items of (action, contacts, events). Inside this class it is only read or
     * written while holding the handlerThread monitor, and each producer calls notifyAll after
     * adding.
     */
    val actionQueue = ArrayDeque<Triple<QueueAction, List<ContactMessage>, List<Event>>>()
    /**
     * Buffers new-contact events that arrive while contactLoading is true. handleContactEvent
     * queues a copy of the buffer and clears it in one locked step.
     */
    private val pendingNewContacts = ArrayList<ContactMessage>()
    /**
     * Pinned conversations, kept newest first by session time. addNewContacts adds a pinned
     * session to this list and also to normalContacts, so one contact can sit in both.
     */
    private val topContacts = ArrayList<ContactMessage>()
    /**
     * Conversations sorted newest first by session time. Only the queue worker changes this list,
     * and getUnreadTotal sums its unread counts.
     */
    private val normalContacts = ArrayList<ContactMessage>()
    /**
     * Buffers online-state events between flushes of handleOnlineEvent.
     */
    private val pendingEvents = ArrayList<Event>()
    /**
     * Latest event value per account, seeded from UserManager's cache in initData. When an account
     * has no entry, contacts get the value 2 as their online state.
     */
    private val onlineStates = HashMap<String, Int>()

    /**
     * Fills the shared empty-state layout for the crony tab. The text depends on onlineFlag: "0"
     * and "1" get their own messages, and any other value, null included, gets the general hint.
     */
    private fun showFriendEmptyState() {
        requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icn_crony_nothing)
        requireView().findViewById<TextView>(R.id.tv_empty).text = when (onlineFlag) {
            "0" -> "无离线密友"
            "1" -> "无在线密友"
            else -> "暂无密友，亲密度≥10成为密友"
        }
    }

    /**
     * Requests the message-screen banner for the current user's sex, defaulting to "M" when no
     * user info is available. After a failed request, or when getApiService returns null, it
     * schedules itself again through RxTimers.startCountdown(1), so it keeps retrying until a
     * response arrives.
     */
    fun loadBanner() {
        val targetSex = UserManager.getUserInfoOrLoad()?.sex ?: "M"
        ApiClient.getApiService(baseActivity)?.getBanner(JsonObject().apply {
            addProperty("type", "message")
            addProperty("sex", targetSex)
            addProperty("version", DestinyApplication.versionName)
            addProperty("channel", DestinyApplication.channelName)
        })?.subscribeObserverWithActivity(baseActivity, object :
            NetworkObserver(baseActivity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                RxTimers.startCountdown(1) {
                    loadBanner()
                }
            }

            override fun onJsonArray(data: JsonArray) {
                // With an empty array the banner keeps whatever it showed before.
                if (data.size() == 0) {
                    return
                }
                // With exactly one item the indicator is hidden, and setLoop below gets false. For
                // example, 3 items give loop true and an indicator wired to the pager, while 1
                // item gives a static banner.
                if (data.size() == 1) {
                    this@MessageFragment.view?.findViewById<BannerIndicator>(R.id.indicator)?.visibility = View.GONE
                }
                // Each entry must carry string fields iconPath and url, which become the pair
                // handed to setUrls.
                requireView().findViewById<BannerView>(R.id.bv_banner).setUrls(data.map { obj ->
                    val obj1 = obj.asJsonObject
                    Pair(obj1.get("iconPath").asString, obj1.get("url").asString)
                })
                requireView().findViewById<BannerView>(R.id.bv_banner).setInitialItem(0)
                requireView().findViewById<BannerView>(R.id.bv_banner).setLoop(data.size() > 1)
                requireView().findViewById<BannerIndicator>(R.id.indicator).setupWithViewPager(requireView().findViewById<BannerView>(R.id.bv_banner).getViewPager(), data.size() > 1)
                requireView().findViewById<BannerView>(R.id.bv_banner).startAutoScroll()
            }
        }) ?: RxTimers.startCountdown(1) {
            // No API service yet: retry shortly
            loadBanner()
        }
    }

    /**
     * Loads one close-friend page using currentPage, pageSize, lastTime, orderAscending and
     * onlineFlag. Callers set currentPage and lastTime before calling. A loading dialog stays up
     * until either callback dismisses it.
     */
    private fun getCronyFromStatic() {
        LogUtils.error("加载密友数据")
        DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
        ApiClient.getApiService(baseActivity)?.queryCloseFriendList(JsonObject().apply {
            addProperty("current", currentPage.toString())
            addProperty("size", pageSize)
            addProperty("time", lastTime)
            addProperty("orderFlag", if (orderAscending) "0" else "1")
            addProperty("onlineFlag", onlineFlag)
        })?.subscribeObserverWithActivity(baseActivity, object : NetworkObserver(baseActivity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                // Marks the list as exhausted when this page is the last one. For example, with
                // pages = 3, page 3 sets NULL and pages 1 and 2 set FINISH, which lets the scroll
                // listener ask for more.
                cronyAdapter.setLoadState(if (currentPage >= data.get("pages").asInt) LoadMoreAdapter.LoadState.NULL else LoadMoreAdapter.LoadState.FINISH, false)
                // A total of 0 empties the adapter and shows the crony empty state, whatever page
                // was asked for.
                if (data.get("total").asInt == 0) {
                    cronyAdapter.replaceItems(ArrayList())
                    showFriendEmptyState()
                    return
                }
                requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                // Page 1 replaces the adapter contents and later pages append, so a restart at
                // page 1 drops earlier pages.
                if (currentPage == 1) {
                    cronyAdapter.replaceItems(ArrayList(data.get("closeFriendList").asJsonArray.map { it.asJsonObject }))
                } else {
                    cronyAdapter.addItems(ArrayList(data.get("closeFriendList").asJsonArray.map { it.asJsonObject }))
                }
            }
        })
    }

    /**
     * Reads the IM friend accounts and their cached user info, both synchronously, and keeps only
     * friends whose gender differs from one chosen value. That value is GenderEnum 1 when the
     * current user's sex is "M" and 2 otherwise. A null result from getUserInfoList is treated as
     * no friends and shows the friend empty state.
     */
    private fun refreshFriends() {
        val friendAccounts = NIMClient.getService(UserService::class.java).getUserInfoList(NIMClient.getService(FriendService::class.java).friendAccounts)
            ?.filter { it.genderEnum != GenderEnum.genderOfValue(if (UserManager.getUserInfoOrLoad()?.sex == "M") 1 else 2) }
        val friends = (friendAccounts ?: ArrayList())
        LogUtils.error("friends = $friends")
        if (friends.isNotEmpty()) {
            friendAdapter.replaceItems(ArrayList(friends))
            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
        } else {
            friendAdapter.replaceItems(ArrayList())
            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icn_friend_nothing)
            requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无好友，去添加好友吧"
        }
    }

    /**
     * Refreshes the friend list at once only while the activity is alive, this fragment is not
     * hidden and the third tab (position 2) is selected. In every other case it just marks the
     * friend tab pending for its next display.
     */
    private val friendChangedObserver = Observer<FriendChangedNotify> { _ ->
        if (ActivityStack.isActivityAlive(baseActivity) && !this.isHidden && requireView().findViewById<TabLayout>(R.id.tab_message_type).selectedTabPosition == 2) {
            refreshFriends()
        } else {
            showFriendPending = true
        }
    }

    /**
     * Configures the banner before any data arrives. The interval between automatic page turns is
     * 10000 ms.
     */
    private fun initBanner() {
        requireView().findViewById<BannerView>(R.id.bv_banner).setFragmentManager(childFragmentManager)
        requireView().findViewById<BannerView>(R.id.bv_banner).setScrollDuration(2000)
        requireView().findViewById<BannerView>(R.id.bv_banner).setIntervalMillis(10000)
        requireView().findViewById<BannerView>(R.id.bv_banner).setInterpolatorType(BannerView.InterpolatorType.ACCELERATE_DECELERATE)
    }

    // Runs queued list operations one at a time on a background thread; results are applied on the consumer side
    private fun startQueueWorker() {
        // Set again here so a worker started after an earlier shutdown runs its loop.
        attached = true
        // The worker loop runs on the thread that RxTimers.subscribeSimple gives the first lambda,
        // and it processes one QueueAction at a time. handlerThread is the monitor for every
        // producer and for the consumer: producers add to actionQueue and then notifyAll on it.
        // The worker parks in wait() while the queue is empty or while queueBusy is set. queueBusy
        // stays true from the moment a task is taken until the second lambda has applied its diff,
        // so the lists are never changed again before the adapter has shown the last change.
        RxTimers.subscribeSimple({ emitter ->
            handlerThread = Thread.currentThread()
            // The worker holds this monitor during a whole task and releases it only inside
            // wait(). A producer that synchronizes on handlerThread therefore blocks until the
            // running task ends, including the database and IM calls made inside it.
            synchronized(handlerThread) {
                while (attached) {
                    // The worker sleeps when there is nothing to do. notifyAll from a producer,
                    // from the consumer or from onDestroy wakes it.
                    if (actionQueue.isEmpty()) {
                        (handlerThread as Object).wait()
                    }
                    // The previous result has not been published yet. After waiting, the loop
                    // checks attached, the queue and queueBusy again before taking a task.
                    if (queueBusy) {
                        (handlerThread as Object).wait()
                        continue
                    }
                    // A wake-up with an empty queue, such as onDestroy's notifyAll, goes back to
                    // the top of the loop so attached is checked again.
                    val task = actionQueue.removeFirstOrNull() ?: continue
                    queueBusy = true
                    // Each result is (type, position, count). CLEAR_* give ("state", -1, -1) and
                    // STATE gives ("state", 0, 0). GET_TOP gives "top", DELETE* give "delete" and
                    // NEW gives "new". GET_NORMAL, TOP_ADD and TOP_REMOVE give an empty type.
                    val diff = when (task.first) {
                        QueueAction.CLEAR_NORMAL -> {
                            normalContacts.clear()
                            Triple("state", -1, -1)
                        }

                        QueueAction.CLEAR_TOP -> {
                            topContacts.clear()
                            Triple("state", -1, -1)
                        }

                        QueueAction.GET_NORMAL -> getNormalContactsQueued(task.second)
                        QueueAction.GET_TOP -> getTopContactsQueued(task.second)
                        QueueAction.TOP_ADD -> addTopContacts(task.second)
                        QueueAction.TOP_REMOVE -> removeTopContacts(task.second)
                        QueueAction.NEW -> addNewContacts(task.second)
                        QueueAction.STATE -> updateOnlineStates(task.third)
                        QueueAction.DELETE -> deleteContacts(task.second, false)
                        QueueAction.DELETE_WITH_CHAT -> deleteContacts(task.second, true)
                    }
                    // Hands the result to the consumer lambda below. queueBusy is still true, so
                    // the loop waits at the next pass until that lambda clears it.
                    emitter.onNext(diff)
                }
            }
        }, { result: Triple<String, Int, Int> ->
            LogUtils.error("Queue result = $result")
            // Only the type and the position are used. The third value of the triple is ignored
            // here.
            val (type, position, _) = result
            DialogHelper.dismissLoadingDialog()
            // State results take a short path. A clear (position -1) republishes the lists. An
            // online-state update (position 0) skips republishing, because updateOnlineStates has
            // already posted notifyItemChanged for each changed row.
            if (type == "state") {
                if (position != 0) {
                    contactAdapter.applyPendingContacts()
                }
                queueBusy = false
                synchronized(handlerThread) {
                    (handlerThread as Object).notifyAll()
                }
                return@subscribeSimple
            }
            // After a delete, the batch-selection UI is reset: select-all is unchecked, the delete
            // button text is cleared and the selection is dropped.
            if (type == "delete") {
                view?.findViewById<CheckBox>(R.id.cb_select_all)?.isChecked = false
                view?.findViewById<TextView>(R.id.tv_delete_batch)?.text = ""
                contactAdapter.clearSelection()
                // When getPendingCount() is 1, lastContactRefresh goes to 0, so the next full
                // refresh is not held back by the 30-second throttle.
                if (contactAdapter.getPendingCount() - 1 == 0) {
                    lastContactRefresh = 0
                }
            } else if (view?.findViewById<CoordinatorLayout>(R.id.col_message)?.visibility == View.VISIBLE) {
                LogUtils.error("mContactAdapter.itemCount = ${contactAdapter.getPendingCount()}")
                if (normalContacts.size + topContacts.size == 0) {
                    view?.findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_message_nothing)
                    view?.findViewById<TextView>(R.id.tv_empty)?.text = "暂未收到任何消息"
                } else {
                    view?.findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.GONE
                }
            }
            contactAdapter.setShowOnlineStatus(hasNoReply)
            contactAdapter.applyPendingContacts()
            (baseActivity as MainActivity).updateUnreadCount(getUnreadTotal())
            // Cleared before more loading can start, so the queue can run the work that
            // loadContactsWithDefaults queues later.
            queueBusy = false
            // Tops up a short list. For example, if a delete leaves 8 rows, the result type is not
            // "top" and loading has finished, then the next older page after lastContact is
            // requested. If loading has not finished, the empty state is refreshed instead.
            if (type != "top" && contactAdapter.itemCount < 15) {
                if (contactAdapter.isLoadFinished()) {
                    LogUtils.error("getContact - 不足")
                    loadContactsWithDefaults(lastContact)
                } else if (view?.findViewById<CoordinatorLayout>(R.id.col_message)?.visibility == View.VISIBLE &&
                    normalContacts.size + topContacts.size == 0
                ) {
                    view?.findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.iv_empty)?.setImageResource(R.mipmap.icon_message_nothing)
                    view?.findViewById<TextView>(R.id.tv_empty)?.text = "暂未收到任何消息"
                }
            }
            // Wakes the worker for the next queued task now that queueBusy is false.
            synchronized(handlerThread) {
                (handlerThread as Object).notifyAll()
            }
        })
    }

    /**
     * Handles three cases. A null anchor with isRefresh is a full refresh that also reloads pinned
     * sessions, and it is throttled. A null anchor without isRefresh reloads the first page only.
     * A non-null anchor fetches the next older page.
     */
    private fun loadContactsWithDefaults(lastTag: RecentContact? = null, isRefresh: Boolean = false, showLoading: Boolean = true) {
        LogUtils.error("getContact - 本体")
        if (lastTag == null && isRefresh) {
            // Throttle example: a refresh at now = 100000 is followed by another at 120000. The
            // difference, 20000, is at most 30000, so only notifyDataSetChanged runs and nothing
            // is queried.
            val now = System.currentTimeMillis()
            // Full refreshes are throttled to one per 30 seconds
            if (now - lastContactRefresh <= 30000L) {
                contactAdapter.notifyDataSetChanged()
                return
            }
            lastContactRefresh = now
            // Queues CLEAR_TOP and GET_TOP separately from the normal-page query, so pinned and
            // normal sessions arrive in either order.
            requestTopContacts()
        }
        // Scroll-triggered loads pass showLoading = false, so the adapter gets LOADING without a
        // visible indicator.
        contactAdapter.setLoadState(ContactAdapter.LoadState.LOADING, showLoading)
        queryRecentContacts(lastTag)
        // The badge here is computed from the lists as they were before this query returns. The
        // consumer lambda updates it again after the page is applied.
        if (lastTag == null) {
            (baseActivity as MainActivity).updateUnreadCount(getUnreadTotal())
        }
    }

    /**
     * Sums normalContacts only, so pinned sessions count only through their copy in that list.
     * Callers outside the worker take the same lock the worker uses, as onHiddenChanged does.
     */
    private fun getUnreadTotal(): Int = normalContacts.sumOf { it.contactSession.unreadCount }

    /**
     * Asks the IM SDK for up to pageLimit sessions older than the anchor, where a null anchor
     * means the newest. The sessions become ContactMessage objects through
     * UserManager.fetchContactUsers and ContactFilterTask, and the result is queued as GET_NORMAL.
     */
    private fun queryRecentContacts(lastTag: RecentContact?) {
        NIMClient.getService(MsgService::class.java).queryRecentContacts(lastTag, QueryDirectionEnum.QUERY_OLD, this.pageLimit)
            .setCallback(object : SimpleRequestCallback<List<RecentContact>>() {
                override fun onSuccess(recentSessions: List<RecentContact>) {
                    // An empty page sets the load state to NULL. For the first page it shows the
                    // empty state and queues a clear followed by an empty GET_NORMAL, so the
                    // emptied list is also published through the consumer.
                    if (recentSessions.isEmpty()) {
                        contactAdapter.setLoadState(ContactAdapter.LoadState.NULL)
                        if (lastTag == null) {
                            contactAdapter.setShowOnlineStatus(false)
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icon_message_nothing)
                            requireView().findViewById<TextView>(R.id.tv_empty).text = "暂未收到任何消息"
                            synchronized(handlerThread) {
                                actionQueue.add(Triple(QueueAction.CLEAR_NORMAL, ArrayList(), ArrayList()))
                                actionQueue.add(Triple(QueueAction.GET_NORMAL, ArrayList(), ArrayList()))
                                (handlerThread as Object).notifyAll()
                            }
                            return
                        }
                        // An empty page after the first hides the empty layout and carries on with
                        // an empty session list, so an empty GET_NORMAL is still queued.
                        requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                    }
                    if (recentSessions.isNotEmpty()) {
                        // The anchor moves to the oldest session of this page before any
                        // filtering, so filtered-out sessions are not requested again.
                        lastContact = recentSessions[recentSessions.size - 1]
                    }
                    LogUtils.error("doLoadNormalContact param = $recentSessions")
                    val remainingSessions = ArrayList(recentSessions)
                    val accounts = remainingSessions.map { it.contactId }
                    UserManager.fetchContactUsers(accounts) { users, _ -> RxTimers.subscribeSimple(ContactFilterTask(users, remainingSessions), { contacts: List<ContactMessage> ->
                        synchronized(handlerThread) {
                            // For the first page, CLEAR_NORMAL is queued in the same locked block
                            // as GET_NORMAL. The worker therefore runs them back to back, with no
                            // other queued action between them.
                            if (lastTag == null) {
                                actionQueue.add(Triple(QueueAction.CLEAR_NORMAL, ArrayList(), ArrayList()))
                            }
                            actionQueue.add(Triple(QueueAction.GET_NORMAL, contacts, ArrayList()))
                            (handlerThread as Object).notifyAll()
                        }
                        })
                    }
                }

                // FINISH rather than NULL, so scrolling or the retry action can ask for the page
                // again after the error toast.
                override fun onException(t: Throwable?) {
                    contactAdapter.setLoadState(ContactAdapter.LoadState.FINISH)
                    ToastUtils.showShortToast("服务异常，请稍后再试")
                }
            })
    }

    /**
     * StickTopContactLoader produces the pinned sessions through the emitter. They replace
     * topContacts by queuing a clear and then the new list under one lock.
     */
    private fun requestTopContacts() {
        RxTimers.subscribeSimple({ emitter ->
            StickTopContactLoader(emitter)
        }, { contactData: List<ContactMessage> ->
            synchronized(handlerThread) {
                actionQueue.add(Triple(QueueAction.CLEAR_TOP, ArrayList(), ArrayList()))
                actionQueue.add(Triple(QueueAction.GET_TOP, contactData, ArrayList()))
                (handlerThread as Object).notifyAll()
            }
        })
    }

    /**
     * Appends the given contacts without checking for ones already present, then re-sorts newest
     * first. The empty result type leads the consumer to republish the lists.
     */
    private fun addTopContacts(requestParam: List<ContactMessage>): Triple<String, Int, Int> {
        topContacts.addAll(requestParam)
        topContacts.sortByDescending { it.contactSession.time }
        return Triple("", -1, -1)
    }

    /**
     * Runs on the worker thread. Each session is deleted locally and remotely, and its chat
     * history is cleared when withChat is set. A pinned session is also unpinned and its tag reset
     * to the normal group before updateRecent. Online-event subscriptions are dropped for all the
     * given accounts.
     */
    private fun deleteContacts(requestParam: List<ContactMessage>, withChat: Boolean): Triple<String, Int, Int> {
        var removeIndex = -1
        for (item in requestParam) {
            val session = item.contactSession
            NIMClient.getService(MsgService::class.java).deleteRecentContact(session.contactId, SessionTypeEnum.P2P, DeleteTypeEnum.LOCAL_AND_REMOTE, true)
            if (withChat) {
                NIMClient.getService(MsgService::class.java).clearChattingHistory(session.contactId, SessionTypeEnum.P2P, false)
            }
            if (NIMClient.getService(MsgService::class.java).isStickTopSession(session.contactId, SessionTypeEnum.P2P)) {
                topContacts.remove(item)
                NIMClient.getService(MsgService::class.java).removeStickTopSession(session.contactId, SessionTypeEnum.P2P, "")
                session.tag = ContactAdapter.ContactGroup.NORMAL.value
                NIMClient.getService(MsgService::class.java).updateRecent(session)
            } else if (requestParam.size == 1) {
                removeIndex = topContacts.indexOf(item)
            }
            // Removed from normalContacts in every case, pinned or not.
            normalContacts.remove(item)
        }
        UserManager.unsubscribeOnlineEvents(requestParam.map { it.contactSession.contactId })
        // The anchor becomes the last remaining normal contact's session, or null when the list is
        // empty, so the next older-page query starts after what is still shown.
        lastContact = normalContacts.lastOrNull()?.contactSession
        LogUtils.error("删除会话结束")
        return Triple("delete", removeIndex, -1)
    }

    /**
     * Only the local list changes here. The contacts are removed by equality and the rest
     * re-sorted newest first.
     */
    private fun removeTopContacts(requestParam: List<ContactMessage>): Triple<String, Int, Int> {
        for (item in requestParam) {
            topContacts.remove(item)
        }
        topContacts.sortByDescending { it.contactSession.time }
        return Triple("", -1, -1)
    }

    /**
     * Records every event in onlineStates, then finds the publisher's row in topContacts and in
     * normalContacts. Adapter positions are offset by one when the header is visible, and normal
     * rows are also offset by the size of the pinned list. For example, with the header shown, 3
     * pinned rows and normal index 4, position 4 + 3 + 1 = 8 is redrawn.
     */
    private fun updateOnlineStates(requestParam: List<Event>): Triple<String, Int, Int> {
        events@ for (event in requestParam) {
            onlineStates[event.publisherAccount] = event.eventValue
            // Captured before the pinned loop so every normal-row position in this event uses the
            // same offset.
            val topSize = topContacts.size
            for (i in topContacts.indices) {
                if (topContacts[i].contactUser.account == event.publisherAccount) {
                    // When the pinned row's state is unchanged, the whole event is skipped,
                    // including the lookup in normalContacts.
                    if (!UserManager.isOnlineStateChanged(topContacts[i], event)) {
                        continue@events
                    }
                    topContacts[i].onlineState = event.eventValue
                    topContacts[i].stateTime = event.publishTime
                    // Row updates are posted to the UI thread while the worker continues. The
                    // ("state", 0, 0) result then tells the consumer not to republish the lists.
                    baseActivity.runOnUiThread {
                        contactAdapter.notifyItemChanged(i + if (contactAdapter.isHeaderVisible) 1 else 0)
                    }
                    break
                }
            }
            for (i in normalContacts.indices) {
                if (normalContacts[i].contactUser.account == event.publisherAccount) {
                    if (UserManager.isOnlineStateChanged(normalContacts[i], event)) {
                        normalContacts[i].onlineState = event.eventValue
                        baseActivity.runOnUiThread {
                            contactAdapter.notifyItemChanged(i + topSize + if (contactAdapter.isHeaderVisible) 1 else 0)
                        }
                    }
                    break
                }
            }
        }
        LogUtils.error("在线状态变更结束")
        return Triple("state", 0, 0)
    }

    /**
     * Merges newly changed sessions. Call-signal messages are dropped or only refresh the session
     * in place. Any other session replaces its existing row and is re-inserted newest first.
     * Online events are subscribed for every given account, including skipped ones, and hasNoReply
     * is recomputed from the database at the end.
     */
    private fun addNewContacts(requestParam: List<ContactMessage>): Triple<String, Int, Int> {
        LogUtils.error("新会话的加工流程")
        for (item in requestParam) {
            LogUtils.error("newContact = ${item.contactSession.contactId}")
            val session = item.contactSession
            // Sessions with the current user's own account are ignored.
            if (session.contactId == UserManager.getUserInfoOrLoad()?.id) {
                continue
            }
            // Matching-call messages are kept only when the session tag is not 0. Kept ones go
            // through the normal replace-and-insert path below.
            if (session.content.contains("<[call_matching]>")) {
                if (session.tag == 0L) {
                    continue
                }
            } else if (session.content.contains("<[call_start]>")) {
                // A call-start message only swaps in the new session object on existing rows. Row
                // order stays the same and no row is added.
                for (i in topContacts.indices) {
                    if (session.contactId == topContacts[i].contactSession.contactId) {
                        topContacts[i].contactSession = session
                        break
                    }
                }
                for (i in normalContacts.indices) {
                    if (session.contactId == normalContacts[i].contactSession.contactId) {
                        normalContacts[i].contactSession = session
                        break
                    }
                }
                continue
            } else if (session.content.contains("<[call_refuse]>")) {
                continue
            } else if (session.content.contains("<[call_busyness]>")) {
                continue
            } else if (session.content.contains("<[call_switch]>")) {
                continue
            }
            // The account's last known online state is used, or 2 when no event has been seen.
            item.onlineState = onlineStates[session.contactId] ?: 2
            // The old row is removed from both lists before the no-reply check below. A session
            // skipped by that check therefore disappears from the conversation list.
            for (i in topContacts.indices) {
                if (session.contactId == topContacts[i].contactSession.contactId) {
                    topContacts.removeAt(i)
                    break
                }
            }
            for (i in normalContacts.indices) {
                if (session.contactId == normalContacts[i].contactSession.contactId) {
                    normalContacts.removeAt(i)
                    break
                }
            }
            // The no-reply table is read again for every session in the batch, on the worker
            // thread.
            val noReplyUsers = DestinyDatabase.getDatabase(baseActivity).getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")
            LogUtils.error("noReplyUsers == null ? → ${noReplyUsers == null}")
            if (noReplyUsers != null) {
                val noReplyUser = noReplyUsers.firstOrNull { session.contactId == it?.otherId }
                if (noReplyUser != null) {
                    LogUtils.error("contactSession.contactId = ${session.contactId} | noReplyUser.otherId = ${noReplyUser.otherId}")
                    LogUtils.error("contactSession.fromAccount = ${session.fromAccount}")
                    // Still unanswered: the contact stays in the no-reply list only
                    if (session.fromAccount != session.contactId) {
                        continue
                    }
                    // The contact wrote the last message, so the contact leaves the no-reply table
                    // and is shown again in the conversation list.
                    DestinyDatabase.getDatabase(baseActivity).getSecondDao().deleteNoReplyUser(noReplyUser)
                }
            }
            // A pinned session goes into topContacts as well as normalContacts, and both lists are
            // kept newest first.
            if (NIMClient.getService(MsgService::class.java).isStickTopSession(session.contactId, SessionTypeEnum.P2P)) {
                topContacts.add(item)
                topContacts.sortByDescending { it.contactSession.time }
            }
            normalContacts.add(item)
            normalContacts.sortByDescending { it.contactSession.time }
        }
        UserManager.subscribeOnlineEvents(requestParam.map { it.contactSession.contactId })
        hasNoReply = (DestinyDatabase.getDatabase(baseActivity).getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")?.size ?: 0) > 0
        return Triple("new", -1, -1)
    }

    /**
     * Refreshes the batch-delete controls from the adapter's selection. For example, 3 selected
     * rows give the button text "删除（3）". The select-all box is checked by comparing
     * normalContacts.size with the selected count minus one when the header is visible.
     */
    private fun refreshSelectionStatePublic() {
        val selectedCount = this@MessageFragment.contactAdapter.getSelectedCount()
        LogUtils.error("chosenCount = $selectedCount || fContactNormalData.size = ${normalContacts.size}")
        requireView().findViewById<TextView>(R.id.tv_delete_batch).text = if (selectedCount > 0) "删除（$selectedCount）" else ""
        requireView().findViewById<CheckBox>(R.id.cb_select_all).isChecked = normalContacts.size == (selectedCount - if (contactAdapter.isHeaderVisible) 1 else 0)
    }

    /**
     * Gives each pinned contact its known online state, or 2, then appends the list and re-sorts
     * newest first. insertIndex, taken before the append and shifted by one for a visible header,
     * is returned as the position. The "top" type keeps the consumer from topping up the list.
     */
    private fun getTopContactsQueued(requestParam: List<ContactMessage>): Triple<String, Int, Int> {
        val insertIndex = topContacts.size + if (contactAdapter.isHeaderVisible) 1 else 0
        for (i in requestParam.indices) {
            requestParam[i].onlineState = onlineStates[requestParam[i].contactUser.account] ?: 2
        }
        topContacts.addAll(requestParam)
        topContacts.sortByDescending { it.contactSession.time }
        return Triple("top", insertIndex, topContacts.size + if (contactAdapter.isHeaderVisible) 1 else 0 - insertIndex)
    }

    /**
     * Appends a page of contacts to normalContacts. Null entries are skipped, and so are
     * matching-call sessions. Contacts still waiting for a reply in the no-reply table are skipped
     * too, while the contact answered last leaves the table. The list is then re-sorted newest
     * first and hasNoReply recomputed.
     */
    private fun getNormalContactsQueued(requestParam: List<ContactMessage?>): Triple<String, Int, Int> {
        val noReplyUsers = DestinyDatabase.getDatabase(baseActivity).getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")
        // Read before the list changes and returned as the position of the result.
        val oldCount = contactAdapter.getPendingCount()
        for (i in requestParam.indices) {
            val item = requestParam[i] ?: continue
            val session = item.contactSession
            item.onlineState = onlineStates[item.contactUser.account] ?: 2
            LogUtils.error("noReplyUsers == null ? → ${noReplyUsers == null}")
            if (noReplyUsers != null) {
                val noReplyUser = noReplyUsers.firstOrNull { session.contactId == it?.otherId }
                if (noReplyUser != null) {
                    LogUtils.error("contactSession.contactId = ${session.contactId} | noReplyUser.otherId = ${noReplyUser.otherId}")
                    LogUtils.error("contactSession.fromAccount = ${session.fromAccount}")
                    if (session.fromAccount != session.contactId) {
                        continue
                    }
                    DestinyDatabase.getDatabase(baseActivity).getSecondDao().deleteNoReplyUser(noReplyUser)
                }
            }
            if (!session.content.contains("<[call_matching]>")) {
                // Appended without checking for the same contact already in the list.
                this.normalContacts.add(item)
            }
        }
        normalContacts.sortByDescending { it.contactSession.time }
        hasNoReply = (DestinyDatabase.getDatabase(baseActivity).getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")?.size
            ?: 0) > 0
        return Triple("", oldCount, contactAdapter.getPendingCount() - oldCount)
    }

    /**
     * Only marks the named tab for reloading. The reload itself happens in onTabSelected or
     * onHiddenChanged when that tab is shown.
     */
    private fun handleContactTab(type: RxBus.ContactType) {
        when (type) {
            RxBus.ContactType.CONTACT -> {
                showContactPending = true
            }

            RxBus.ContactType.CRONY -> {
                showCronyPending = true
            }

            RxBus.ContactType.FRIEND -> {
                showFriendPending = true
            }

            else -> Unit
        }
    }

    /**
     * New-contact events are batched. The first event after a quiet period flushes everything
     * buffered so far and blocks flushing for 300 ms. For example, events at 0, 100 and 200 ms
     * queue [A] at once, while B and C wait in the buffer until an event after 300 ms flushes them
     * with it.
     */
    private fun handleContactEvent(info: RxBus.MessageViewInfo) {
        val contactMessages = info.contactMessages ?: return
        pendingNewContacts.addAll(contactMessages)
        LogUtils.error("message fragment msg = ${contactMessages[0].lastMessage}; unreadCount = ${contactMessages[0].contactSession.unreadCount}")
        if (contactLoading) {
            return
        }
        // The flag is checked again under the fragment's own lock, so two callers cannot both
        // start a flush.
        synchronized(this) {
            if (contactLoading) return
            contactLoading = true
            RxTimers.startCountdown(300, unit = TimeUnit.MILLISECONDS) {
                contactLoading = false
            }
            synchronized(handlerThread) {
                actionQueue.add(Triple(QueueAction.NEW, ArrayList(pendingNewContacts), ArrayList()))
                pendingNewContacts.clear()
                (handlerThread as Object).notifyAll()
            }
            // Online events carried by the same message are handled only when that message causes
            // a flush.
            handleOnlineEvent(info)
        }
    }

    /**
     * Same batching as handleContactEvent for online-state events. Buffered events wait until a
     * later event arrives after eventLoading clears.
     */
    private fun handleOnlineEvent(info: RxBus.MessageViewInfo) {
        val onlineEvents = info.onlineEvents ?: return
        pendingEvents.addAll(onlineEvents)
        if (eventLoading) {
            return
        }
        synchronized(this) {
            if (eventLoading) return
            eventLoading = true
            RxTimers.startCountdown(1) {
                eventLoading = false
            }
            synchronized(handlerThread) {
                actionQueue.add(Triple(QueueAction.STATE, ArrayList(), ArrayList(pendingEvents)))
                pendingEvents.clear()
                (handlerThread as Object).notifyAll()
            }
        }
    }

    private fun handleStatusCode(code: StatusCode) {
        when (code) {
            // Four IM statuses show the tappable reconnect strip. Every other status hides it.
            StatusCode.UNLOGIN, StatusCode.NET_BROKEN, StatusCode.NEED_RECONNECT, StatusCode.NEED_CHANGE_LBS -> {
                requireView().findViewById<TextView>(R.id.tv_net_state).text = "网络不稳定，点击此处重新连接"
                requireView().findViewById<TextView>(R.id.tv_net_state).visibility = View.VISIBLE
            }

            else -> {
                requireView().findViewById<TextView>(R.id.tv_net_state).visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the system and online notice badges as counters stored in the TextView text. A null
     * message resets a badge to "0" and hides it. Any other message adds 1 to the number parsed
     * from the current text, so that text must stay numeric.
     */
    private fun handleStateEvent(info: RxBus.SystemMessageInfo) {
        when (info.type) {
            RxBus.SystemMessageType2.SYSTEM -> {
                if (info.message == null) {
                    requireView().findViewById<TextView>(R.id.tv_system_count).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_system_count).text = "0"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_system_count).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_system_count).text = (requireView().findViewById<TextView>(R.id.tv_system_count).text.toString().toInt() + 1).toString()
                }
            }

            RxBus.SystemMessageType2.ONLINE -> {
                if (info.message == null) {
                    requireView().findViewById<TextView>(R.id.tv_online_count).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_online_count).text = "0"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_online_count).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_online_count).text = (requireView().findViewById<TextView>(R.id.tv_online_count).text.toString().toInt() + 1).toString()
                }
            }

            else -> Unit
        }
    }

    /**
     * Refreshes whichever tab's container is visible. The message tab scrolls to the top, expands
     * the app bar and runs a throttled full refresh. The crony tab restarts at page 1 with a new
     * time stamp. The friend tab re-reads the local friend list.
     */
    fun scrollToTopAndRefresh() {
        if (view?.findViewById<CoordinatorLayout>(R.id.col_message)?.visibility == View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rv_message).scrollToPosition(0)
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
            LogUtils.error("getContact - 双击")
            loadContactsWithDefaults(isRefresh = true)
        } else if (view?.findViewById<SwipeRefreshLayout>(R.id.srl_crony)?.visibility == View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rv_crony).scrollToPosition(0)
            lastTime = TimeUtils.formatTime()
            currentPage = 1
            getCronyFromStatic()
        } else if (view?.findViewById<RecyclerView>(R.id.rv_friend)?.visibility == View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rv_friend).scrollToPosition(0)
            refreshFriends()
        }
    }

    override fun initListener() {
        // Tabs are told apart by their label text, not by position. This works whether or not the
        // crony and friend tabs exist, which depends on UserManager.sessionActive.
        requireView().findViewById<TabLayout>(R.id.tab_message_type).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tvTab = tab.customView?.findViewById<TextView>(R.id.tv_tab) ?: return
                tvTab.textSize = 19f
                tvTab.typeface = Typeface.DEFAULT_BOLD
                when (tvTab.text) {
                    "消息" -> {
                        requireView().findViewById<CoordinatorLayout>(R.id.col_message).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_operation).visibility = View.VISIBLE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crony).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_friend).visibility = View.GONE
                        requireView().findViewById<SlideBarView>(R.id.side_bar_view).visibility = View.GONE
                        // The empty layout is shared by all tabs, so switching tabs sets it again
                        // from the list sizes for the new tab.
                        if (normalContacts.size + topContacts.size == 0) {
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icon_message_nothing)
                            requireView().findViewById<TextView>(R.id.tv_empty).text = "暂未收到任何消息"
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                        }
                        if (showContactPending) {
                            showContactPending = false
                            LogUtils.error("getContact - 切换")
                            loadContactsWithDefaults(isRefresh = true)
                        }
                    }

                    "密友" -> {
                        requireView().findViewById<CoordinatorLayout>(R.id.col_message).visibility = View.GONE
                        // Clicking the cancel button leaves batch-delete mode, so no selection
                        // survives a move away from the message tab.
                        requireView().findViewById<TextView>(R.id.tv_cancel_operation).callOnClick()
                        requireView().findViewById<ImageView>(R.id.iv_operation).visibility = View.GONE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crony).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rv_friend).visibility = View.GONE
                        requireView().findViewById<SlideBarView>(R.id.side_bar_view).visibility = View.GONE
                        // One item or fewer counts as an empty crony list here.
                        if (cronyAdapter.itemCount <= 1) {
                            showFriendEmptyState()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                        }
                        if (showCronyPending) {
                            LogUtils.error("刷新密友数据")
                            showCronyPending = false
                            lastTime = TimeUtils.formatTime()
                            currentPage = 1
                            getCronyFromStatic()
                        }
                    }

                    "好友" -> {
                        requireView().findViewById<CoordinatorLayout>(R.id.col_message).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_cancel_operation).callOnClick()
                        requireView().findViewById<ImageView>(R.id.iv_operation).visibility = View.GONE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crony).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_friend).visibility = View.VISIBLE
                        requireView().findViewById<SlideBarView>(R.id.side_bar_view).visibility = View.VISIBLE
                        if (friendAdapter.itemCount == 0) {
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.icn_friend_nothing)
                            requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无好友，去添加好友吧"
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                        }

                        if (showFriendPending) {
                            showFriendPending = false
                            refreshFriends()
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tvTab = tab.customView?.findViewById<TextView>(R.id.tv_tab) ?: return
                tvTab.textSize = 16f
                tvTab.typeface = Typeface.DEFAULT
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Closing the permission strip shows a tip dialog. onResume shows the strip again while
        // notifications stay disabled.
        requireView().findViewById<Button>(R.id.btn_close_banner).setOnClickListener {
            DialogHelper.showNotifyTipDialog(baseActivity)
            requireView().findViewById<LinearLayout>(R.id.layout_notification).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layout_notification).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_net_state).setOnClickListener {
            // Made unclickable while the login attempt runs, and both callbacks make it clickable
            // again. The first callback shows the strip again for the current status. The second
            // hides the strip, restarts the message service and zeroes lastContactRefresh, so the
            // following refresh passes the throttle.
            requireView().findViewById<TextView>(R.id.tv_net_state).isClickable = false
            requireView().findViewById<TextView>(R.id.tv_net_state).text = "重新连接中..."
            UserManager.loginSubsequent(baseActivity, {
                val statusCode = NIMClient.getStatus()
                handleStatusCode(statusCode)
                requireView().findViewById<TextView>(R.id.tv_net_state).isClickable = true
            }, {
                requireView().findViewById<TextView>(R.id.tv_net_state).visibility = View.GONE
                MessageService.startMessageServiceFromActivity(baseActivity)
                lastContactRefresh = 0
                loadContactsWithDefaults(isRefresh = true)
                requireView().findViewById<TextView>(R.id.tv_net_state).isClickable = true
            })
        }

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            // The text is used as entered, with no trimming. Only an empty string is rejected
            // before the server existence check.
            val uid = requireView().findViewById<EditText>(R.id.et_search).text.toString()
            if (uid.isEmpty()) {
                ToastUtils.showShortToast("请输入用户ID")
                return@setOnClickListener
            }
            DialogHelper.showLoadingDialog(baseActivity, "搜索中...")
            ApiClient.getApiService(baseActivity)?.getUserExistFlag(JsonObject().apply {
                addProperty("userId", uid)
            })?.subscribeObserverWithActivity(baseActivity, object : NetworkObserver(baseActivity) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    if (!data.get("userExistFlag").asBoolean) {
                        ToastUtils.showShortToast("不存在该用户")
                        return
                    }
                    // The profile opens only when a user info comes back and that user is not
                    // banned.
                    UserManager.fetchUserInfoBatch(listOf(uid), 0, { users, _ ->
                        val userInfo = users.firstOrNull() ?: return@fetchUserInfoBatch
                        if (!UserManager.checkUserBanned(baseActivity, userInfo)) {
                            UserInfoActivity.launchForResult(userInfoLauncher, baseActivity, userInfo)
                        }
                    }, { })
                }
            })
        }

        requireView().findViewById<FrameLayout>(R.id.fl_system_notice).setOnClickListener {
            SystemNoticeActivity.launch(baseActivity)
        }

        requireView().findViewById<FrameLayout>(R.id.fl_online_notice).setOnClickListener {
            OnlineNoticeActivity.start(baseActivity)
        }

        requireView().findViewById<FrameLayout>(R.id.fl_no_reply).setOnClickListener {
            NoReplyActivity.launchForResult(noReplyLauncher, baseActivity)
        }

        requireView().findViewById<FrameLayout>(R.id.fl_call_record).setOnClickListener {
            CallRecordActivity.start(baseActivity)
        }

        requireView().findViewById<ImageView>(R.id.iv_operation).setOnClickListener {
            // The options dialog takes two actions. The first clears every unread count and sets
            // the badge to 0. The second enters batch mode: it shows the batch bar, closes any
            // swiped rows, disables swiping and turns on adapter selection.
            DialogHelper.showMessageOptionsDialog(baseActivity, {
                NIMClient.getService(MsgService::class.java).clearAllUnreadCount()
                (baseActivity as MainActivity).updateUnreadCount(0)
            }, {
                requireView().findViewById<RelativeLayout>(R.id.rl_batch_operation).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_operation).visibility = View.GONE
                contactAdapter.setSelectionMode(true)
                weSwipe.recoverAll(null, -1L)
                weSwipe.setEnable(false)
            })
        }

        requireView().findViewById<CheckBox>(R.id.cb_select_all).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.cb_select_all).isChecked) {
                contactAdapter.selectAll()
            } else {
                contactAdapter.clearSelection()
            }
            // This button text uses ASCII parentheses, while refreshSelectionStatePublic uses
            // full-width ones.
            requireView().findViewById<TextView>(R.id.tv_delete_batch).text =
                if (contactAdapter.getSelectedCount() > 0) "删除(${contactAdapter.getSelectedCount()})" else ""
        }

        requireView().findViewById<TextView>(R.id.tv_delete_batch).setOnClickListener {
            // The loading dialog stays up until the consumer lambda dismisses it, which it does
            // for every queue result.
            DialogHelper.showLoadingDialog(baseActivity, "删除中...", true)
            // The clear-history checkbox picks whether the chat history is deleted along with the
            // sessions.
            val action = if (requireView().findViewById<CheckBox>(R.id.cb_clear_history).isChecked) QueueAction.DELETE_WITH_CHAT else QueueAction.DELETE
            synchronized(handlerThread) {
                actionQueue.add(Triple(action, contactAdapter.getSelectedMessages(), ArrayList()))
                (handlerThread as Object).notifyAll()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_cancel_operation).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rl_batch_operation).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_operation).visibility = View.VISIBLE
            contactAdapter.setSelectionMode(false)
            requireView().findViewById<CheckBox>(R.id.cb_select_all).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cb_clear_history).isChecked = false
            requireView().findViewById<TextView>(R.id.tv_delete_batch).text = ""
            weSwipe.setEnable(true)
        }

        requireView().findViewById<CheckBox>(R.id.cb_online_only).setOnCheckedChangeListener { _, isChecked ->
            onlineFlag = if (isChecked) "1" else null
            lastTime = TimeUtils.formatTime()
            currentPage = 1
            getCronyFromStatic()
        }

        requireView().findViewById<TextView>(R.id.tv_sort_text).setOnClickListener {
            orderAscending = !orderAscending
            requireView().findViewById<TextView>(R.id.tv_sort_text).text = if (orderAscending) "时间顺序" else "时间倒序"
            lastTime = TimeUtils.formatTime()
            currentPage = 1
            getCronyFromStatic()
        }

        requireView().findViewById<SlideBarView>(R.id.side_bar_view).setOnSelectItemListener { title ->
            if (friendAdapter.getLetterIndex(title) == -1) {
                return@setOnSelectItemListener
            }
            requireView().findViewById<RecyclerView>(R.id.rv_friend).smoothScrollToPosition(friendAdapter.getLetterIndex(title))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_message).setOnRefreshListener {
            // The spinner is stopped at once. Progress shows only through the adapter's load
            // state, and a refresh within 30 seconds of the last one does nothing but redraw.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_message).isRefreshing = false
            LogUtils.error("getContact - 下拉")
            loadContactsWithDefaults(isRefresh = true)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_message).setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (!contactAdapter.isLoadFinished()) {
                return@setOnScrollChangeListener
            }
            if (scrollY - oldScrollY < 0) {
                return@setOnScrollChangeListener
            }
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_message).layoutManager as LinearLayoutManager
            // Load the next page when the last item is within 5 of the end
            if (layoutManager.itemCount - 1 > 5 && layoutManager.itemCount - 1 <= layoutManager.findLastCompletelyVisibleItemPosition() + 5) {
                LogUtils.error("getContact - 上滑")
                loadContactsWithDefaults(lastContact, showLoading = false)
            }
        }

        contactAdapter.setOnItemClickListener(object : ContactAdapter.OnContactActionListener {
            // Swipe actions queue their work only inside recoverAll's callback, so the swiped row
            // closes before the lists change under it.
            override fun onTopRemoved(contactMessage: ContactMessage) {
                weSwipe.recoverAll({
                    synchronized(handlerThread) {
                        actionQueue.add(Triple(QueueAction.TOP_REMOVE, listOf(contactMessage), ArrayList()))
                        (handlerThread as Object).notifyAll()
                    }
                }, -1L)
            }

            override fun onSelectionToggled(userId: String) {
                refreshSelectionStatePublic()
            }

            override fun onContactDeleted(contactMessage: ContactMessage) {
                weSwipe.recoverAll({
                    synchronized(handlerThread) {
                        actionQueue.add(Triple(QueueAction.DELETE, listOf(contactMessage), ArrayList()))
                        (handlerThread as Object).notifyAll()
                    }
                }, -1L)
            }

            override fun onUserInfoLoaded(userInfo: NimUserInfo) {
                if (UserManager.checkUserBanned(baseActivity, userInfo)) {
                    return
                }
                // Accounts whose name contains "customerService" get an explanatory dialog instead
                // of a profile.
                if (userInfo.name.contains("customerService")) {
                    DialogHelper.showCancelAccountDialog(baseActivity, "该账号为我方客服。若APP使用过程中存在疑惑，可向其咨询。")
                    return
                }
                // When the launcher is not registered yet, this click only registers it and opens
                // nothing.
                if (!this@MessageFragment::userInfoLauncher.isInitialized) {
                    initArgs()
                    return
                }
                UserInfoActivity.launchForResult(userInfoLauncher, baseActivity, userInfo)
            }

            override fun onLoadMoreClicked() {
                NoReplyActivity.launchForResult(noReplyLauncher, baseActivity)
            }

            override fun onPinned(contactMessage: ContactMessage) {
                weSwipe.recoverAll({
                    synchronized(handlerThread) {
                        actionQueue.add(Triple(QueueAction.TOP_ADD, listOf(contactMessage), ArrayList()))
                        (handlerThread as Object).notifyAll()
                    }
                }, -1L)
            }

            override fun onRetryClicked() {
                loadContactsWithDefaults(lastContact)
            }

            override fun onChatOpened(userInfo: NimUserInfo, isAssistant: Boolean) {
                if (UserManager.checkUserBanned(baseActivity, userInfo)) {
                    return
                }
                // The third argument is true for accounts whose name contains "customerService".
                TextChatActivity.startChatFromContext(baseActivity, userInfo, userInfo.name.contains("customerService"))
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crony).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crony).isRefreshing = false
            lastTime = TimeUtils.formatTime()
            currentPage = 1
            // The load state is reset to FINISH without an indicator, so the scroll listener works
            // again after reaching the end.
            cronyAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISH, false)
            getCronyFromStatic()
        }

        requireView().findViewById<RecyclerView>(R.id.rv_crony).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The next crony page loads only when loading has finished, scrolling has stopped
                // and the last item is fully visible.
                if (!cronyAdapter.isLoadFinished()) {
                    return
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.findLastCompletelyVisibleItemPosition() != layoutManager.itemCount - 1) {
                    return
                }
                // The page number is raised before the request. getCronyFromStatic then either
                // appends the page or marks the list exhausted.
                currentPage++
                cronyAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING, false)
                getCronyFromStatic()
            }
        })

        // The avatar opens the profile. The second callback of fetchUserInfoBatch dismisses the
        // loading dialog shown here.
        cronyAdapter.setOnAvatarClickListener { uid ->
            DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
            UserManager.fetchUserInfoBatch(listOf(uid), 0, { users, _ ->
                val info = users.firstOrNull() ?: return@fetchUserInfoBatch
                if (!UserManager.checkUserBanned(baseActivity, info)) {
                    UserInfoActivity.launchForResult(userInfoLauncher, baseActivity, info)
                }
            }, { DialogHelper.dismissLoadingDialog() })
        }

        // Tapping a crony row opens the chat for its userId. The second callback dismisses the
        // loading dialog shown here.
        cronyAdapter.setItemClickListener { item, _ ->
            DialogHelper.showLoadingDialog(baseActivity, "加载中...", true)
            UserManager.fetchUserInfoBatch(listOf(item.get("userId").asString), 0, { users, _ ->
                val info = users.firstOrNull() ?: return@fetchUserInfoBatch
                if (!UserManager.checkUserBanned(baseActivity, info)) {
                    TextChatActivity.startChatFromContext(baseActivity, info)
                }
            }, { DialogHelper.dismissLoadingDialog() })
        }

        friendAdapter.setAvatarClickListener { info ->
            if (UserManager.checkUserBanned(baseActivity, info)) {
                return@setAvatarClickListener
            }
            if (!this::userInfoLauncher.isInitialized) {
                initArgs()
                return@setAvatarClickListener
            }
            UserInfoActivity.launchForResult(userInfoLauncher, baseActivity, info)
        }

        friendAdapter.setItemClickListener { info ->
            if (UserManager.checkUserBanned(baseActivity, info)) {
                return@setItemClickListener
            }
            TextChatActivity.startChatFromContext(baseActivity, info)
        }

        friendAdapter.setItemLongClickListener { info ->
            DialogHelper.showCardListDialogWithDefaults(baseActivity, arrayListOf("查看主页", "私聊", "删除好友"), callback = ChatMenuHandler(this, info))
        }
    }

    override fun initData() {
        // The worker is started before anything else that can queue work. handlerThread is
        // assigned only once the worker lambda actually runs.
        startQueueWorker()
        loadBanner()
        // IndexOutOfBoundsException thrown during layout is caught and printed, so a row count
        // that disagrees with the adapter does not end the layout pass with that exception.
        requireView().findViewById<RecyclerView>(R.id.rv_message).layoutManager = object : LinearLayoutManager(baseActivity) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }
        contactAdapter = ContactAdapter(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_message).adapter = contactAdapter
        // The adapter gets the same list objects the worker edits, and applyPendingContacts
        // publishes their current, empty state before any query.
        contactAdapter.setPendingTopContacts(topContacts)
        contactAdapter.setPendingNormalContacts(normalContacts)
        contactAdapter.applyPendingContacts()
        weSwipe = cn.we.swipe.helper.WeSwipe.attach(requireView().findViewById<RecyclerView>(R.id.rv_message))
        weSwipe.setMultiSwipe(false)
        contactAdapter.setWeSwipe(weSwipe)

        cronyAdapter = CronyAdapter(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_crony).adapter = cronyAdapter

        friendAdapter = FriendListAdapter(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_friend).adapter = friendAdapter

        // Runs the shown-state logic once. Because showContactPending starts true, this starts the
        // first conversation load if the message container is visible.
        onHiddenChanged(false)
        // Seeds the online states from UserManager's cache, so contacts loaded before any event
        // still get a known state instead of 2.
        onlineStates.putAll(UserManager.getCachedOnlineStates())
        // The no-reply table is read on a background path. The adapter is then updated in the
        // second lambda.
        RxTimers.subscribeSimple({ emitter ->
            hasNoReply = (DestinyDatabase.getDatabase(baseActivity).getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")?.size ?: 0) > 0
            emitter.onNext("")
        }, { _: String ->
            contactAdapter.setShowOnlineStatus(hasNoReply)
        })
        // Registered with true here and unregistered with false in onDestroy using the same
        // observer object.
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, true)
        // Routes event-bus objects by type. Conversation and online-state messages go into the
        // batching handlers, while status codes, tab markers and notice messages update the UI
        // directly.
        this.pageCallbackSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({ msgInfo ->
            when (msgInfo) {
                is StatusCode -> {
                    handleStatusCode(msgInfo)
                }
                is RxBus.ContactType -> {
                    handleContactTab(msgInfo)
                }
                is RxBus.SystemMessageInfo -> {
                    handleStateEvent(msgInfo)
                }
                is RxBus.MessageViewInfo -> {
                    when (msgInfo.messageType) {
                        RxBus.MessageViewType.CONTACT -> handleContactEvent(msgInfo)
                        RxBus.MessageViewType.ONLINE -> handleOnlineEvent(msgInfo)
                        else -> Unit
                    }
                }
            }
        }, { })
    }

    /**
     * Adds the conversation tab as selected and bold. The crony and friend tabs are added only
     * when UserManager.sessionActive is false, and when it is true the active-notify layout
     * replaces both operation rows.
     */
    override fun initView() {
        initBanner()
        requireView().findViewById<TabLayout>(R.id.tab_message_type).addTab(requireView().findViewById<TabLayout>(R.id.tab_message_type).newTab().setCustomView(
            View.inflate(baseActivity, R.layout.item_tab, null).apply {
                findViewById<TextView>(R.id.tv_tab).text = "消息"
                findViewById<TextView>(R.id.tv_tab).textSize = 19f
                findViewById<TextView>(R.id.tv_tab).typeface = Typeface.DEFAULT_BOLD
            }), true)
        if (!UserManager.sessionActive) {
            requireView().findViewById<TabLayout>(R.id.tab_message_type).addTab(requireView().findViewById<TabLayout>(R.id.tab_message_type).newTab().setCustomView(
                View.inflate(baseActivity, R.layout.item_tab, null).apply {
                    findViewById<TextView>(R.id.tv_tab).text = "密友"
                }))
            requireView().findViewById<TabLayout>(R.id.tab_message_type).addTab(requireView().findViewById<TabLayout>(R.id.tab_message_type).newTab().setCustomView(
                View.inflate(baseActivity, R.layout.item_tab, null).apply {
                    findViewById<TextView>(R.id.tv_tab).text = "好友"
                }))
        }
        if (UserManager.sessionActive) {
            requireView().findViewById<LinearLayout>(R.id.layout_active_notify).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_operation).visibility = View.GONE
            requireView().findViewById<GridLayout>(R.id.gl_operation).visibility = View.GONE
        }
        // The online-notice and no-reply entries show only for users whose sex is "W".
        requireView().findViewById<FrameLayout>(R.id.fl_online_notice).visibility = if (UserManager.getUserInfoOrLoad()?.sex == "W") View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_no_reply).visibility = if (UserManager.getUserInfoOrLoad()?.sex != "W") View.GONE else View.VISIBLE
        // Selecting the marquee TextView and making it focusable lets its text scroll.
        requireView().findViewById<TextView>(R.id.tv_notice_marquee).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_notice_marquee).isFocusable = true
        requireView().findViewById<TextView>(R.id.tv_notice_marquee).isFocusableInTouchMode = true
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initArgs() {
        userInfoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            contactAdapter.notifyDataSetChanged()
            cronyAdapter.notifyDataSetChanged()
            friendAdapter.notifyDataSetChanged()
        }
        noReplyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            hasNoReply = (result.data?.getIntExtra("no_reply_size", 0) ?: 0) > 0
            contactAdapter.setShowOnlineStatus(hasNoReply)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_message

    override fun onDestroy() {
        super.onDestroy()
        // Online events are unsubscribed for every account seen in an event or taken from the
        // cache.
        UserManager.unsubscribeOnlineEvents(onlineStates.keys.toList())
        if (!pageCallbackSubscriber.isDisposed) {
            pageCallbackSubscriber.dispose()
        }
        // Clearing attached and then calling notifyAll under the monitor lets a waiting worker
        // wake, see the flag and leave its loop.
        this.attached = false
        synchronized(handlerThread) {
            (handlerThread as Object).notifyAll()
        }
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, false)
    }

    /**
     * Hiding stops the banner and sets MSG_CHATTING_ACCOUNT_NONE. Showing starts the banner, sets
     * the chatting account to "all" and runs the first pending reload whose tab is visible. With
     * the conversation tab visible, it also refreshes online states from a copy of normalContacts
     * and asks the server for chat-safety tips.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            displayed = false
            requireView().findViewById<BannerView>(R.id.bv_banner).stopAutoScroll()
            NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
            return
        }
        LogUtils.error("enter message")
        displayed = true
        requireView().findViewById<BannerView>(R.id.bv_banner).startAutoScroll()
        NIMClient.getService(MsgService::class.java).setChattingAccount("all", SessionTypeEnum.None)
        if (showContactPending && view?.findViewById<CoordinatorLayout>(R.id.col_message)?.visibility == View.VISIBLE) {
            showContactPending = false
            requireView().findViewById<RecyclerView>(R.id.rv_message).scrollToPosition(0)
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
            LogUtils.error("getContact - 显示")
            loadContactsWithDefaults(isRefresh = true)
        } else if (showCronyPending && view?.findViewById<SwipeRefreshLayout>(R.id.srl_crony)?.visibility == View.VISIBLE) {
            showCronyPending = false
            lastTime = TimeUtils.formatTime()
            currentPage = 1
            getCronyFromStatic()
        } else if (showFriendPending && view?.findViewById<RecyclerView>(R.id.rv_friend)?.visibility == View.VISIBLE) {
            showFriendPending = false
            refreshFriends()
        }
        // The queue worker changes normalContacts while it holds handlerThread. Until the worker
        // has set handlerThread, nothing can be queued, so no other thread changes the list.
        val listLock: Any = if (::handlerThread.isInitialized) handlerThread else this
        (baseActivity as MainActivity).updateUnreadCount(synchronized(listLock) { getUnreadTotal() })
        if (view?.findViewById<CoordinatorLayout>(R.id.col_message)?.visibility == View.VISIBLE) {
            UserManager.refreshContactOnlineStates(synchronized(listLock) { ArrayList(normalContacts) }, contactAdapter)
            ApiClient.getApiService(requireContext())?.getTips()?.subscribeObserverWithActivity(baseActivity, object : NetworkObserver(baseActivity) {
                override fun onJsonObject(data: JsonObject) {
                    // The tips dialog appears only when the response's flag is true.
                    if (!data.get("flag").asBoolean) {
                        return
                    }
                    DialogHelper.showSafeChatTips(requireContext(), data.get("tips").asJsonObject)
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // Going through the hidden path stops the banner and resets the chatting account whenever
        // the fragment pauses.
        onHiddenChanged(true)
    }

    override fun onResume() {
        super.onResume()
        // The notification strip shows only while notifications are disabled, and the network
        // strip follows the current IM status.
        requireView().findViewById<LinearLayout>(R.id.layout_notification).visibility = if (PermissionUtils.areNotificationsEnabled(baseActivity)) View.GONE else View.VISIBLE
        handleStatusCode(NIMClient.getStatus())
        // A visible fragment gets its banner and chatting account back, but no pending reload runs
        // here.
        if (!isHidden) {
            displayed = true
            requireView().findViewById<BannerView>(R.id.bv_banner).startAutoScroll()
            NIMClient.getService(MsgService::class.java).setChattingAccount("all", SessionTypeEnum.None)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With fitsSystemWindows off and a transparent status bar, the tab row is padded by the
        // status bar height at the top and 5 dp at the bottom, so it is not drawn under the bar.
        requireView().findViewById<TabLayout>(R.id.tab_message_type).setPadding(0, ImmersionBar.getStatusBarHeight(this@MessageFragment), 0, ViewUtils.dp2px(baseActivity, 5))
        ImmersionBar.with(this@MessageFragment, false).apply {
            fitsSystemWindows(false)
            transparentStatusBar()
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }
}
