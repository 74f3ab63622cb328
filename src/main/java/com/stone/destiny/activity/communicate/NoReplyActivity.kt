/*
 * Shows the user's recent chat sessions that are still marked as unreplied and lets the user open,
 * inspect or bulk-clear them. loadRecentContacts takes recent sessions from the NIM SDK and keeps
 * those with a no-reply record in the local database. It sorts them and queues them as one ALL
 * batch. Live contact updates from the event bus are batched and queued as NEW entries. A worker
 * loop takes one entry at a time and changes displayContacts, which the adapter shares. Each
 * result it emits clears queueBusy and wakes the loop for the next entry.
 */
package com.stone.destiny.activity.communicate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.subscribeWithoutActivity
import app.support.RxTimers
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.database.DestinyDatabase
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tang.hlcc.chuchu.R as ViewR
import tang.hlcc.chuchu.R
import binder.ListBinder
import callback.SimpleRequestCallback
import app.toast.ToastUtils
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * 未回复列表
 */
class NoReplyActivity : BaseActivity() {

    // Made on first use: initListener, which runs before initData, sets its listener.
    private val mContactAdapter: ContactAdapter by lazy { ContactAdapter(this) }

    /**
     * ALL replaces the whole displayed list with the batch; NEW merges changed sessions into what
     * is already shown.
     */
    enum class FetchMode { ALL, NEW }

    /**
     * Each entry holds a mode, the contacts for it and an event list, which both enqueue sites
     * leave empty. Entries are added inside synchronized(mHandlerThread) and then notifyAll is
     * called so the worker wakes.
     */
    private val queue = ArrayDeque<Triple<FetchMode, List<ContactMessage>, List<Event>>>()

    /**
     * Set by the worker to its own thread and used as the monitor for wait and notifyAll. Any
     * enqueue before the worker has started needs it to be initialised already.
     */
    private lateinit var mHandlerThread: Thread
    /**
     * onDestroy clears this so the worker loop leaves on its next check.
     */
    private var running = true
    /**
     * True from the moment an entry is taken until the result consumer has applied it, so only one
     * entry is in flight at a time.
     */
    private var queueBusy = false

    // Works through the queued contact updates one at a time on a background thread
    private fun startQueueWorker() {
        running = true
        RxTimers.subscribeSimple({ emitter ->
            mHandlerThread = Thread.currentThread()
            synchronized(mHandlerThread) {
                while (running) {
                    // After waking, the loop does not re-check emptiness; if the queue is still
                    // empty, removeFirstOrNull returns null and the loop continues back to the
                    // running check.
                    if (queue.isEmpty()) (mHandlerThread as java.lang.Object).wait()
                    // Waits while the previous result is still being applied; the consumer's
                    // notifyAll ends this wait.
                    if (queueBusy) {
                        (mHandlerThread as java.lang.Object).wait()
                        continue
                    }
                    val d = queue.removeFirstOrNull() ?: continue
                    queueBusy = true
                    val result = when (d.first) {
                        FetchMode.ALL -> runAllContacts(d.second)
                        FetchMode.NEW -> runNewContacts(d.second)
                    }
                    // Hands the Triple to the consumer block below, which redraws the adapter and
                    // releases queueBusy.
                    emitter.onNext(result)
                }
            }
        }, { result ->
            LogUtils.error("Queue result = $result")
            // result.first is "all" or "new", from runAllContacts or runNewContacts. Both branches
            // below do the same release and wake.
            val type = result.first
            // Runs for every result so the adapter picks up the changes to displayContacts before
            // the next entry is processed.
            mContactAdapter.applyPendingContacts()
            if (type == "state") {
                queueBusy = false
                synchronized(mHandlerThread) { (mHandlerThread as java.lang.Object).notifyAll() }
            } else {
                queueBusy = false
                synchronized(mHandlerThread) { (mHandlerThread as java.lang.Object).notifyAll() }
            }
        })
    }

    /**
     * Skips null entries, the user's own session and call-signalling messages. A
     * "<[call_matching]>" message is kept only when its tag is non-zero. Each contact that remains
     * gets its own job, which may change displayContacts. The method itself returns at once with
     * the fixed marker ("new", -1, -1).
     */
    private fun runNewContacts(data: List<ContactMessage>): Triple<String, Int, Int> {
        for (newContact in data) {
            if (newContact == null) continue
            val isMyId = newContact.contactSession.contactId == UserManager.getUserInfoOrLoad()?.id
            if (isMyId) continue
            if (newContact.contactSession.content.contains("<[call_matching]>")) {
                if (newContact.contactSession.tag == 0L) continue
            } else {
                if (newContact.contactSession.content.contains("<[call_start]>")
                    || newContact.contactSession.content.contains("<[call_refuse]>")
                    || newContact.contactSession.content.contains("<[call_busyness]>")
                    || newContact.contactSession.content.contains("<[call_switch]>")) {
                    continue
                }
            }
            // Only a contact already in displayContacts is touched. A session not shown yet is
            // ignored, because the no-reply filter is applied only in loadRecentContacts.
            RxTimers.subscribeSimple({
                var needUpdate = false
                for ((j, contact) in displayContacts.withIndex()) {
                    if (newContact.contactSession.contactId == contact.contactSession.contactId) {
                        displayContacts.removeAt(j)
                        // The removed entry goes back to the top only when the last sender is not
                        // the contact. If the contact sent it, the session leaves the list.
                        if (newContact.contactSession.contactId != newContact.contactSession.fromAccount) {
                            displayContacts.add(0, newContact)
                        }
                        break
                    }
                }
                // needUpdate stays false here, so the outcome depends only on the size. An empty
                // list emits false, and the page then closes and reports 0 to the caller.
                val size = displayContacts.size
                if (needUpdate || size > 0) {
                    it.onNext(true)
                } else {
                    it.onNext(false)
                }
            }, { flag ->
                if (!flag) {
                    val intent = Intent()
                    intent.putExtra(NO_REPLY_SIZE_KEY, 0)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    mContactAdapter.notifyDataSetChanged()
                }
            })
        }
        return Triple("new", -1, -1)
    }

    /**
     * Replaces the shared list in place instead of assigning a new one, because the adapter was
     * given this same list object in initData.
     */
    private fun runAllContacts(data: List<ContactMessage>): Triple<String, Int, Int> {
        displayContacts.clear()
        displayContacts.addAll(data)
        return Triple("all", -1, 0)
    }

    /**
     * Shows a loading dialog and queries the SDK's recent sessions. It then fetches those users
     * and builds ContactMessage entries on the io scheduler. Only sessions with a no-reply record
     * for the current user are kept. The result goes to the worker as one ALL batch, or the page
     * ends if nothing is left.
     */
    private fun loadRecentContacts() {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : SimpleRequestCallback<List<RecentContact>>() {
                override fun onSuccess(param: List<RecentContact>) {
                    val contactNoReplyData = ArrayList<ContactMessage>()
                    val list = ArrayList(param)
                    val temp = list.map { it.contactId }
                    UserManager.fetchContactUsers(temp) { contactUsers, _ ->
                        RxTimers.subscribeSimple({ emitter ->
                            UserManager.loadContactMessages(contactUsers, list, emitter)
                        }, { contactData ->
                            val db = DestinyDatabase.getDatabase(this@NoReplyActivity)
                            // With no logged-in user, an empty id is passed to the query.
                            val noReplyUserList = db.getSecondDao().getAllNoReplyUser(UserManager.getUserInfoOrLoad()?.id ?: "")
                            if (!noReplyUserList.isNullOrEmpty()) {
                                for (new in contactData) {
                                    if (new == null) continue
                                    for (noReplyUser in noReplyUserList.filterNotNull()) {
                                        if (new.contactSession.contactId == noReplyUser.otherId) {
                                            // A record whose session was last sent by the contact
                                            // is deleted from the database and the session is left
                                            // out; otherwise the session is kept.
                                            if (new.contactSession.contactId == new.contactSession.fromAccount) {
                                                db.getSecondDao().deleteNoReplyUser(noReplyUser)
                                            } else {
                                                contactNoReplyData.add(new)
                                            }
                                            break
                                        }
                                    }
                                }
                            }
                            if (contactNoReplyData.size > 1) {
                                // Newest first, using lastTime unless it is -1, and the session
                                // time otherwise. Example: A has lastTime -1 and session time 500,
                                // B has lastTime 800, so B sorts before A.
                                contactNoReplyData.sortWith(Comparator { msg1, msg2 ->
                                    val time1 = if (msg1.lastTime != -1L) msg1.lastTime else msg1.contactSession.time
                                    val time2 = if (msg2.lastTime != -1L) msg2.lastTime else msg2.contactSession.time
                                    time2.compareTo(time1)
                                })
                            }
                            run {
                                runOnUiThread {
                                    DialogHelper.dismissLoadingDialog()
                                    // No sessions remain, so a prompt is shown. Confirming it
                                    // returns a size of 0 to the caller and closes the page.
                                    if (contactNoReplyData.size == 0) {
                                        DialogHelper.showSmallPrompt(this@NoReplyActivity, "已无未回复会话", "明白") {
                                            val intent = Intent()
                                            intent.putExtra(NO_REPLY_SIZE_KEY, 0)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }
                                    } else {
                                        synchronized(mHandlerThread) {
                                            // A copy is queued, so the worker's clear-and-add on
                                            // displayContacts never shares a list with this local
                                            // one.
                                            queue.add(Triple(FetchMode.ALL, ArrayList(contactNoReplyData), ArrayList()))
                                            (mHandlerThread as java.lang.Object).notifyAll()
                                        }
                                    }
                                }
                            }
                        }, Schedulers.io())
                    }
                }

                // Only a toast is shown on failure.
                override fun onException(exception: Throwable?) {
                    ToastUtils.showShortToast("服务异常，请稍后再试")
                }
            })
    }

    override fun getContentLayoutId(): Int = R.layout.activity_no_reply

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Runs before the view is set up, so the launcher is registered in time for the activity
     * result API.
     */
    override fun onPreInit() {
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onActivityResult(result)
        }
    }

    override fun initView() {
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.fitsSystemWindows(true)
        immersionBar.statusBarColor(R.color.color_background_major)
        immersionBar.navigationBarColor(R.color.color_background_major)
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.init()

        (findCachedView(ViewR.id.titleText) as TextView).text = "未回复消息"
        (findCachedView(ViewR.id.rightText) as TextView).text = "清除消息"
        (findCachedView(ViewR.id.rightText) as TextView).visibility = View.VISIBLE
    }

    /**
     * Assigned in initData; onDestroy reads it.
     */
    private lateinit var mPageCallbackSubscriber: Disposable
    override fun onDestroy() {
        super.onDestroy()
        // Clearing running and then calling notifyAll wakes a waiting worker, so it can pass
        // through the loop and exit.
        running = false
        if (::mHandlerThread.isInitialized) {
            synchronized(mHandlerThread) { (mHandlerThread as java.lang.Object).notifyAll() }
        }
        if (!mPageCallbackSubscriber.isDisposed) {
            mPageCallbackSubscriber.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter no reply")
    }

    /**
     * The back arrow reports how many sessions are still shown and closes the page; system back is
     * routed to the same click below.
     */
    override fun initListener() {
        (findCachedView(ViewR.id.backImage) as ImageView).setOnClickListener {
            val intent = Intent()
            intent.putExtra(NO_REPLY_SIZE_KEY, displayContacts.size)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        onBackPressedDispatcher.addCallback {
            (findCachedView(ViewR.id.backImage) as ImageView).callOnClick()
        }

        (findCachedView(ViewR.id.rightText) as TextView).setOnClickListener {
            DialogHelper.showCardListDialogWithDefaults(
                this, arrayListOf("2天前的", "全部")
            ) { chosen ->
                when (chosen) {
                    "2天前的" -> {
                        val msgList = ArrayList<ContactMessage>()
                        for (msg in displayContacts) {
                            // 1000 × 60 × 60 × 48 = 172,800,000 ms, which is two days. An entry
                            // with lastTime -1 makes the difference larger than the current time,
                            // so it always counts as old.
                            if (System.currentTimeMillis() - msg.lastTime >= 1000L * 60 * 60 * 48) {
                                msgList.add(msg)
                            }
                        }
                        deleteContacts(msgList)
                    }
                    "全部" -> {
                        // Passes a copy, because deleteContacts runs on another thread while the
                        // worker may change displayContacts.
                        deleteContacts(ArrayList(displayContacts))
                    }
                }
            }
        }

        (findCachedView(ViewR.id.refreshLayout) as SwipeRefreshLayout).setOnRefreshListener {
            (findCachedView(ViewR.id.refreshLayout) as SwipeRefreshLayout).isRefreshing = false
            // The swipe spinner is stopped at once; the loading dialog shown by loadRecentContacts
            // gives the progress instead.
            loadRecentContacts()
        }

        // Only the user-info and chat-open callbacks do anything here; the list has selection,
        // swipe and pinning turned off.
        mContactAdapter.setOnItemClickListener(object : ContactAdapter.OnContactActionListener {
            override fun onLoadMoreClicked() {}
            override fun onSelectionToggled(userId: String) {}
            override fun onContactDeleted(contactMessage: ContactMessage) {}
            override fun onPinned(contactMessage: ContactMessage) {}
            override fun onUserInfoLoaded(userInfo: NimUserInfo) {
                UserInfoActivity.launch(this@NoReplyActivity, userInfo)
            }

            override fun onRetryClicked() {}
            override fun onChatOpened(userInfo: NimUserInfo, reload: Boolean) {
                TextChatActivity.startChatFromContext(this@NoReplyActivity, userInfo, backMain = false)
            }

            override fun onTopRemoved(contactMessage: ContactMessage) {}
        })
    }

    /**
     * Any result other than RESULT_OK, including a null result, leaves the list as it is.
     */
    override fun onActivityResult(result: ActivityResult?) {
        if (result?.resultCode != RESULT_OK) return
        mContactAdapter.notifyDataSetChanged()
    }

    /**
     * Adds each batch of contact updates to pendingContacts. The first event while
     * refreshScheduled is false queues everything pending as a NEW entry and starts a 300 ms
     * countdown. Example: events at 0, 100 and 200 ms. The one at 0 is queued at once. The two
     * later ones wait in pendingContacts until the first event after the countdown block has
     * cleared the flag.
     */
    private fun onContactsUpdated(event: RxBus.MessageViewInfo) {
        pendingContacts.addAll(event.contactMessages ?: return)
        LogUtils.error("no reply msg = ${event.contactMessages!![0].lastMessage}; unreadCount = ${event.contactMessages!![0].contactSession.unreadCount}")
        // Quick check outside the lock. The flag is checked again inside it, so that only one
        // caller queues each batch.
        if (refreshScheduled) {
            return
        }
        synchronized(this) {
            if (!refreshScheduled) {
                refreshScheduled = true
                RxTimers.startCountdown(300L, unit = TimeUnit.MILLISECONDS) {
                    refreshScheduled = false
                }
                synchronized(mHandlerThread) {
                    queue.add(Triple(FetchMode.NEW, ArrayList(pendingContacts), ArrayList()))
                    (mHandlerThread as java.lang.Object).notifyAll()
                }
                // Cleared only after the copy has been queued, so no pending update is lost.
                pendingContacts.clear()
            }
        }
    }

    /**
     * Runs on a plain thread. For each session, it deletes the SDK recent contact both locally and
     * remotely and removes the matching no-reply row. It then drops the online-event subscriptions
     * for those ids and reloads the list, which also ends the page if nothing is left.
     */
    private fun deleteContacts(contacts: List<ContactMessage>) {
        DialogHelper.showLoadingDialog(this, "清除中...", true)
        thread {
            for (contactMessage in contacts) {
                NIMClient.getService(MsgService::class.java)
                    .deleteRecentContact(contactMessage.contactSession.contactId, SessionTypeEnum.P2P,
                        DeleteTypeEnum.LOCAL_AND_REMOTE, true)
                val db = DestinyDatabase.getDatabase(this)
                db.getSecondDao().removeNoReplyUserByOtherId(contactMessage.contactSession.contactId)
            }
            val uiData = contacts.map { it.contactSession.contactId }
            UserManager.unsubscribeOnlineEvents(uiData)
            loadRecentContacts()
        }
    }

    /**
     * Set while the 300 ms batching window is open; read and written in onContactsUpdated.
     */
    private var refreshScheduled = false
    /**
     * Contact updates waiting to be queued together as one NEW entry.
     */
    private val pendingContacts = ArrayList<ContactMessage>()
    /**
     * The list the adapter shows. The worker's run methods, the clear menu and the back button all
     * read or change it.
     */
    private val displayContacts = ArrayList<ContactMessage>()

    override fun initData() {
        // Starts before loadRecentContacts, so the worker is running when the first ALL batch is
        // queued.
        startQueueWorker()
        (findCachedView(ViewR.id.recyclerView) as RecyclerView).adapter = mContactAdapter
        mContactAdapter.setSelectionMode(false)
        mContactAdapter.setSwipeEnabled(false)
        mContactAdapter.setTopEnabled(false)
        // The adapter gets the same list object, so the in-place edits made by the worker appear
        // after applyPendingContacts or notifyDataSetChanged.
        mContactAdapter.setPendingNormalContacts(displayContacts)
        mContactAdapter.applyPendingContacts()

        loadRecentContacts()

        // Only CONTACT-type view messages are handled; all other bus events and errors are
        // ignored.
        mPageCallbackSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({
            if (it is RxBus.MessageViewInfo) {
                when (it.messageType) {
                    RxBus.MessageViewType.CONTACT -> {
                        onContactsUpdated(it)
                    }
                    else -> {}
                }
            }
        }, {})
    }

    /**
     * Caches views by id so that findViewById is not repeated for the same id.
     */
    val viewCache20: MutableMap<Int, View> = LinkedHashMap()

    override fun clearViewCache() {
        viewCache20.clear()
    }

    /**
     * A view is cached only when it is found, so a missing id is looked up again on every call.
     */
    override fun findCachedView(id: Int): View? {
        var view = viewCache20[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache20[id] = view
            }
        }
        return view
    }

    companion object {
        const val NO_REPLY_SIZE_KEY = "no_reply_size"
        private const val CONTACT_DATA_KEY = "contact_data"
        private const val ONLINE_DATA_KEY = "online_data"
        private const val DATA_KEY = "data"

        /**
         * Both maps are wrapped in ListBinder and stored in one Bundle under DATA_KEY; the page
         * then opens with a slide transition.
         */
        private fun startPage(activity: BaseActivity, contactNoReplyData: ArrayList<ContactMessage>,
                              onlineStateData: HashMap<String, Int>) {
            val intent = Intent(activity, NoReplyActivity::class.java)
            val bundle = Bundle()

            bundle.putBinder(CONTACT_DATA_KEY, ListBinder(contactNoReplyData))

            bundle.putBinder(ONLINE_DATA_KEY, ListBinder(onlineStateData))

            intent.putExtra(DATA_KEY, bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        fun launch(activity: BaseActivity, contactNoReplyData: ArrayList<ContactMessage>,
                   onlineStateData: HashMap<String, Int>) {
            // Posts the launch to the UI thread, so callers on any thread can use it.
            activity.runOnUiThread {
                startPage(activity, contactNoReplyData, onlineStateData)
            }
        }

        /**
         * When this page finishes, the launcher's caller gets the count under NO_REPLY_SIZE_KEY.
         */
        fun launchForResult(launcher: ActivityResultLauncher<Intent>, activity: BaseActivity) {
            val intent = Intent(activity, NoReplyActivity::class.java)
            launcher.launch(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
