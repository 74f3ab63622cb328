/*
 * Runs a one-to-one chat screen for the peer passed as a NimUserInfo extra. It pages history from
 * the local message store and, when that runs dry, pulls older messages from the server. It also
 * appends live messages from an SDK observer and sends text, image, voice, gift, friend and
 * call-start messages through sendMessage. fMessageData is the one list behind the adapter:
 * loaders and event handlers edit it, then notify the adapter. Chargeable sent messages are
 * counted per peer and settled by chargeMessage on pause and before calls or gifts.
 * currentChatAccount, set in onResume and cleared in onDestroy, tells async callbacks whether the
 * screen is still alive.
 */
package com.stone.destiny.activity.communicate

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.subscribeWithoutActivity
import app.adapter.PhraseListAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.AnalyticsUtil
import app.support.GuardJsBridge
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils
import ge.BankLogos
import app.view.binding.toStringOrEmpty
import call.CallManager
import callback.SimpleRequestCallback as RequestCallbackAdapter
import callback.SimpleRequestCallback
import com.brideno.common.ext.animateVisibilityChange as setVisibleAnimated
import com.brideno.common.ui.activity.ActivityStack
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.FriendServiceObserve
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.communicate.CallActivity.CallType
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.adapter.ChatMessageAdapter.LoadState
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.service.CallService
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.EventHub.CallReturnInfo
import com.stone.destiny.utils.EventHub.MessageViewInfo
import com.stone.destiny.utils.EventHub.MessageViewType
import com.stone.destiny.utils.EventHub.SystemMessageInfo
import com.stone.destiny.utils.EventHub.SystemMessageType2
import com.stone.destiny.utils.UserManager
import host.LiveHostView
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URL
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.collections.ArrayDeque
import kotlinx.android.synthetic.main.activity_text_chat.*
import stone.custom.view.ImagePickerActivity
import com.opensource.svgaplayer.SVGACallback
import tang.hlcc.chuchu.R
import tools.ImageCompressUtils

/**
 * Setup is split across initView, initListener and initData. initView reads mChatUserInfo from the
 * intent. initListener builds mTextChatAdapter and mPageSubscriber. initData attaches listeners to
 * that adapter. Each later step reads lateinit fields from an earlier one, so they must run in
 * that order.
 */
class TextChatActivity : BaseActivity() {
    /**
     * Request codes shared by permission requests and activity results. onRequestPermissionsResult
     * maps each code back to an action. requestCodeCamera retries takePhoto. textMode is both the
     * storage-permission code and the image picker's result code. phraseMode is the voice-message
     * permission code. pictureMode is the voice-call permission code. videoCallRequestCode is the
     * video-call permission code. The codes must stay distinct or a grant would run the wrong
     * action.
     */
    private val requestCodeCamera = 1
    private val textMode = 2
    private val phraseMode = 3
    private val pictureMode = 4
    private val videoCallRequestCode = 5

    /**
     * In seconds: 2592000 s is 30 days. loadHistoryFrom multiplies it by 1000 to get 2,592,000,000
     * ms, so each server pull only reaches back 30 days before its anchor message.
     */
    private val historyWindowSeconds = 2592000L

    // 聊天消息列表
    val fMessageData = ArrayList<IMMessage>()
    /**
     * Set by takePhoto just before the camera starts. onImageResult reads it when
     * requestCodeCamera returns, because the camera writes to this URI and returns no data of its
     * own.
     */
    private lateinit var cameraFileUri: Uri
    /**
     * Output file of the current voice recording. startRecord gives it a fresh timestamped name
     * each time. It is deleted when a recording is cancelled by swiping up or is cut short by
     * onPause.
     */
    private lateinit var mMediaFile: File
    /**
     * Non-null only between a successful start in startRecord and the next stopRecord. The
     * ACTION_UP handler returns early when it is null, so a cancelled recording is not sent.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Touch y at ACTION_DOWN. cancelRecordingOnSwipe measures upward travel against it.
     */
    private var recordStartY = 0f
    /**
     * The chat peer. initView fills it from the "info" extra, and nearly every request, message
     * and observer filter keys off its account.
     */
    lateinit var mChatUserInfo: NimUserInfo
    /**
     * uuid of the anchor used by the last server pull that returned messages. loadHistoryFrom
     * stops paging when asked to pull from that same anchor again, which ends the history chain.
     */
    private var channelName: String? = ""
    /**
     * Guard data from the server's "youGuardI" field. messageObserver also bumps its guardTotalDay
     * when the peer sends a guard-conduct message. The web page receives it through
     * GuardJsBridge.returnGuardInfo.
     */
    private var guardInfo: JsonObject? = null
    private var myGuardInfo: JsonObject? = null
    /**
     * Retry timer for requestGuardInfo, disposed in onDestroy so a retry does not fire after the
     * screen is gone.
     */
    private var historyLoadTask: Disposable? = null
    private var chargeDisposable: Disposable? = null
    /**
     * The 10-second interval started in initListener that reloads intimacy and swaps the two hint
     * lines. onDestroy disposes it.
     */
    private var callDisposable: Disposable? = null
    /**
     * Debounce flag for sending typed text. onSendTextClick sets it for one second after a send,
     * and taps during that second are ignored.
     */
    private var isLoading = false
    /**
     * Filled from "huaweiUIRIntimacy" by loadIntimacy. checkMessageLimit skips its limit when the
     * number shown in tvNoReadRate is above this value.
     */
    private var maxUnreadRatio = 0f

    // 1: blocked by me, 2: blocked by the peer, 3: both
    private var blockCount = 0
    private var hasGuardian = false
    private var hasNewMessage = false
    /**
     * Filled from "huaweiSSMCount" by loadIntimacy. checkMessageLimit uses it as the window size:
     * how many of the newest countable messages may be sent without a reply from the peer.
     */
    private var guardDayCount = 0
    private var messageOffset = 0
    private var guardWatchTask: Disposable? = null
    /**
     * True for customer-service chats. It hides the chat tools and skips charging, blacklist
     * checks, guard loading and message limits.
     */
    private var customerServiceMode = false
    /**
     * While true, phrase taps are dropped before any countdown or send.
     */
    private var isAudioMode = false
    lateinit var mTextChatAdapter: ChatMessageAdapter
    /**
     * True when the peer's extension "channel" equals "huawei". checkMessageLimit only applies to
     * such peers. Phrase taps are dropped for them after the short disable countdown has started.
     */
    private var isBlocked = false
    /**
     * Whether the phrase strip (rvFriendTip) shows. loadPhrases sets it, and
     * updateAdapterVisibility applies it together with the adapter's bottom spacing.
     */
    private var isFriendPending = false
    private lateinit var mPhraseAdapter: PhraseListAdapter
    /**
     * Chooses the next history source. false reads older messages from the local store with
     * loadLatestMessages. true pulls from the server with loadHistoryFrom. It flips to true once
     * the local store has nothing more, and back to false after a server pull brings messages in.
     */
    private var chatLocked = false
    /**
     * Set when the guard web page fails to load and cleared when the page asks for guard info.
     * onWebViewClick reloads the page instead of just showing it while this is true.
     */
    private var isRecordCancelled = false

    /**
     * True between onResume and onPause. Gift and guard animations are neither queued from events
     * nor started while it is false.
     */
    private var isAnimationEnabled = true

    /**
     * Permissions needed to pick from the album. READ_MEDIA_IMAGES on API 33 and above, because
     * the older storage permissions no longer cover media there.
     */
    private val tabTitles = if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        arrayOf(
            // 老版本需请求存储权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
    /**
     * Adapter position last notified for an appended tip or call record. onResume notifies it
     * again, but only when it is above 0, and then resets it to -1.
     */
    private var lastItemIndex = -1
    private var isMessageLoading = false
    /**
     * Attachment downloads in progress, keyed by message uuid. A second tap on the same preview
     * finds its entry and aborts the download instead of starting another.
     */
    private val pendingFutures = HashMap<String, AbortableFuture<Void>>()
    /**
     * From the "back_main" extra, defaulting to true. When true, back opens MainActivity. When
     * false, back finishes every TextChatActivity on the stack.
     */
    private var autoScroll = true
    private var chatConfig: JsonObject? = null

    /**
     * Lookup cache for findCachedView. clearViewCache empties it.
     */
    var viewCache24: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Event-bus subscription created in initListener and disposed in onDestroy. It routes call
     * records, guard/view events and system notices to their handlers.
     */
    private lateinit var mPageSubscriber: Disposable
    private var blacklistRequest: Disposable? = null
    /**
     * True when the peer's extension "currVersion" is non-empty and compareVersion against
     * "1.2.01" returns anything but false. checkMessageLimit only limits online peers.
     */
    private var isOnline = false
    /**
     * True when the local store had no last message for this peer. The first load then goes
     * straight to the server, anchored at an empty message stamped with the current time.
     */
    private var isChatClosed = false
    private var keyboardHeight = 0
    private var isFirstLoad = true
    private var communicationInfo: JsonObject? = null
    private var hasLoaded = false
    private var inputHeight = 0
    private var isRecordingVisible = false
    /**
     * FIFO of SVGA animation URLs. playGuardAnimation takes one at a time, and the player's
     * onFinished callback starts the next, so bursts of gifts play one after another.
     */
    private val animationQueue = ArrayDeque<URL>()
    private var peerUserData: JsonObject? = null
    private var chatDetailData: JsonObject? = null
    private var isGiftPlaying = false
    private var historyPage = 0
    private var countdownTask: Disposable? = null
    private var pollingTask: Disposable? = null
    private var refreshTask: Disposable? = null
    private var isLoadingHistory = false
    private lateinit var heartbeatTask: Disposable
    private var draftText: String? = ""
    private var mInitialized: Boolean = false
    private var mGiftInfo: JsonObject? = null
    private var mShowGuardian: Boolean = false
    /**
     * Elapsed recording time in whole seconds, derived from the countdown ticks. stopRecordAndSend
     * refuses to send when it is below 1.
     */
    private var mRecordSeconds: Int = 0
    /**
     * Non-null while a recording countdown runs. startRecord returns at once when it is set, so a
     * second ACTION_DOWN cannot open a second recorder.
     */
    private var mRecordTimer: Disposable? = null
    private var mBlackRelationRetry: Disposable? = null
    private var mLoadTask: Disposable? = null
    private var mFirstLoad: Boolean = false
    /**
     * Last keyboard state that onChatLayoutChanged acted on. It is compared with the live state on
     * every layout pass.
     */
    private var mKeyboardShown: Boolean = false
    private lateinit var mCountdownTask: Disposable
    private var mCanLoadMore: Boolean = true

    /**
     * Registered on the content view in initData and removed in onDestroy. Every global layout
     * pass re-checks the keyboard state through it.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        onChatLayoutChanged()
    }
    /**
     * The open gift dialog, if any. loadDiamondCount updates its tv_diamond label after a balance
     * refresh.
     */
    private var dialog: AlertDialog? = null

    /**
     * Handles messages received from the SDK while observed, which is from initListener until
     * onDestroy. Only messages for this peer are added. The duplicate test compares only against
     * the current last item, so a repeat of an older message would still be added.
     */
    private val messageObserver = Observer<List<IMMessage>> { list ->
        if (list == null)
            return@Observer
        for (message in list) {
            // 跳过与当前会话无关或已添加过的消息
            if (message.sessionId == mChatUserInfo.account &&
                (fMessageData.isEmpty() || fMessageData.last().uuid != message.uuid)
            ) {
                LogUtils.error(
                    "消息页接收到的东西 = ${message.content}" +
                            " | 图片？ = ${message.attachment is ImageAttachment}" +
                            " | 语音？ = ${message.attachment is AudioAttachment}"
                )
                fMessageData.add(message)
                findViewById<RecyclerView>(R.id.rv_message).smoothScrollToPosition(mTextChatAdapter.itemCount)
                // Friend accept/refuse replies redraw the last 20 positions instead of one,
                // presumably so the earlier friend-request rows can update too. Ordinary messages
                // only redraw the row before the new one.
                if (message.content != FRIEND_AGREED_TAG && message.content != FRIEND_REFUSED_TAG) {
                    mTextChatAdapter.notifyItemChanged(mTextChatAdapter.itemCount - 2)
                } else {
                    mTextChatAdapter.notifyItemRangeChanged(mTextChatAdapter.itemCount - 20, 20)
                }
                // The message has already been appended at this point; a null content only skips
                // the guard bookkeeping below.
                val content = message.content ?: continue
                // A guard-conduct message from the peer adds its "guard_day" extension to the
                // running total. For example, guardTotalDay 30 plus guard_day 7 gives 37. With no
                // guardInfo yet, a new object starts at guardDay 0 with guardTotalDay equal to
                // guard_day.
                if (content.startsWith(GUARD_CONDUCT_TAG) && message.fromAccount == mChatUserInfo.account) {
                    val remoteExtension = message.remoteExtension ?: continue
                    val guardDay = remoteExtension["guard_day"] as Int
                    val info = guardInfo
                    if (info != null) {
                        info.addProperty("guardTotalDay", info.get("guardTotalDay").asInt + guardDay)
                    } else {
                        guardInfo = JsonObject().apply {
                            addProperty("guardDay", 0)
                            addProperty("guardTotalDay", guardDay)
                        }
                    }
                }
            }
        }
    }

    /**
     * When the peer removes this user as a friend, shows the not-friend tip. Other changes in the
     * notification are ignored.
     */
    private val friendChangedObserver = Observer<FriendChangedNotify> { notify ->
        if (notify.deletedFriends.contains(mChatUserInfo.account)) {
            findViewById<TextView>(R.id.not_friend_tip).visibility = View.VISIBLE
        }
    }

    /**
     * Loads both guard directions between this user and the peer into guardInfo and myGuardInfo.
     * It retries after a one-unit RxTimers countdown when no API service is available or the
     * request fails, and keeps retrying until it succeeds.
     */
    private fun requestGuardInfo() {
        val userCardRequest = ApiClient.getApiService(this, false)?.getGuardSelect(JsonObject().apply {
            this.addProperty("guardUserId", mChatUserInfo.account)
        })
        if (userCardRequest != null) {
            userCardRequest.subscribeObserverWithActivity(
                this@TextChatActivity, object : NetworkObserver(this@TextChatActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // If the guard request fails, it is retried after 1 instead.
                        chargeDisposable = RxTimers.startCountdown(1) {
                            requestGuardInfo()
                        }
                    }

                    override fun onJsonObject(data: JsonObject) {
                        // An empty account means the screen has been destroyed, so the result is
                        // dropped.
                        if (currentChatAccount == "")
                            return
                        // 加载信息
                        guardInfo = if (data.get("youGuardI").isJsonNull) null else data.get("youGuardI").asJsonObject
                        myGuardInfo = if (data.get("iGuardYou").isJsonNull) null else data.get("iGuardYou").asJsonObject
                    }
                })
        } else {
            chargeDisposable = RxTimers.startCountdown(1) {
                requestGuardInfo()
            }
        }
    }

    /**
     * 进入聊天界面以后
     * 先加载最后一条消息，再加载此条消息之前的消息
     **/
    private fun loadHistoryFrom(anchor: IMMessage) {
        // Pulls up to 100 older text, image, audio and custom messages from the server, going back
        // 30 days from the anchor. The pulled list is not inserted directly. On success the code
        // re-seeds from the newest local message when the list is empty and calls
        // loadLatestMessages, which reads history back from the local store starting at
        // fMessageData[0].
        LogUtils.error("anchor.uuid = ${anchor.uuid}")
        // The same anchor as the last successful pull means paging has already reached the start,
        // so the spinner becomes NULL and no request is made.
        if (anchor.uuid == channelName) {
            // 消息已经加载到第一条，不需要继续查询
            mTextChatAdapter.setLoadState(LoadState.NULL)
        } else {
            val endTime = anchor.time - 1000 * historyWindowSeconds

            NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                anchor, endTime, 100, QueryDirectionEnum.QUERY_OLD,
                arrayOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.audio, MsgTypeEnum.custom),
                true, UserManager.isPersistClear()
            ).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                    // Callbacks may arrive after onDestroy; the cleared account tells them to do
                    // nothing.
                    if (currentChatAccount.isEmpty())
                        return
                    if (result.isNullOrEmpty()) {
                        mTextChatAdapter.setLoadState(LoadState.NULL)
                    } else {
                        // Remembering the anchor lets a later call with the same anchor stop
                        // instead of pulling the same range again.
                        channelName = anchor.uuid
                        val lastResultMessage = NIMClient.getService(MsgService::class.java).queryLastMessage(mChatUserInfo.account, SessionTypeEnum.P2P)
                        if (lastResultMessage != null) {
                            chatLocked = false
                            if (fMessageData.isEmpty())
                                fMessageData.add(lastResultMessage)
                            loadLatestMessages() // 加载本地历史消息，直到加载完毕
                        } else {
                            mTextChatAdapter.setLoadState(LoadState.NULL)
                        }
                    }
                }
            })
        }
    }

    // 只能加载某一条消息前面的消息
    private fun loadLatestMessages() {
        // Reads up to 50 local messages older than fMessageData[0]. It needs fMessageData to be
        // non-empty. Call-signal texts are removed and the rest sorted oldest first, prepended,
        // and shown. When the store returns nothing, or fewer than 50 messages, chatLocked turns
        // true and paging moves on to loadHistoryFrom with the same oldest message.
        NIMClient.getService(MsgService::class.java).queryMessageListEx(
            fMessageData[0], QueryDirectionEnum.QUERY_OLD, 50, true
        ).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                if (currentChatAccount.isEmpty())
                    return

                if (result.isNullOrEmpty()) {
                    chatLocked = true
                    loadHistoryFrom(fMessageData[0])
                } else {
                    // filterCallSignalMessages gets a copy because it removes items in place. Its
                    // second value is the number of kept messages, which is also the index where
                    // the old first message now sits. For example, 50 results with 3 call signals
                    // give 47 kept, and the old top row moves to position 47.
                    val (allMessages, lastNewMessageIndex) = filterCallSignalMessages(ArrayList(result))
                    if (allMessages.isEmpty()) {
                        chatLocked = true
                        mTextChatAdapter.setLoadState(LoadState.NULL) // 阻止接口重复请求
                    } else {
                        // At most one item beforehand means only the seed message is present. This
                        // is the first page, so the view jumps to the bottom instead of keeping
                        // the reader's position.
                        val isFirstInitialization = fMessageData.size <= 1                      // 是否是第一次初始化
                        fMessageData.addAll(0, allMessages)                                     // 前面加载历史消息
                        refreshMessageList(lastNewMessageIndex)
                        // This checks the raw count before filtering: a full 50 means the local
                        // store may hold more, so paging stays local even if some were filtered
                        // out.
                        if (result.size < 50) {
                            chatLocked = true
                            loadHistoryFrom(fMessageData[0])                // 继续查询更久远的消息
                        }
                        if (isFirstInitialization) {
                            findViewById<RecyclerView>(R.id.rv_message).smoothScrollToPosition(mTextChatAdapter.itemCount)
                        } else {
                            // Scrolling to the old top row keeps the reader's place after older
                            // rows were inserted above it.
                            findViewById<RecyclerView>(R.id.rv_message).scrollToPosition(lastNewMessageIndex)
                        }
                    }
                }

            }
        })
    }

    private fun loadPhrases() {
        // Fetches the user's saved phrases. The success lambda replaces the adapter items, and
        // both outcomes update the strip visibility through isFriendPending.
        UserManager.fetchPhraseAndPictureInfo(
            this@TextChatActivity,
            true,
            false,
            { writeNotes, _, _ ->
                                mPhraseAdapter.replaceItems(writeNotes)
                                // The phrase strip shows only when at least one phrase came back.
                                // On failure it is hidden.
                                isFriendPending = writeNotes.size > 0
                                updateAdapterVisibility()
                            },
            { _, _ ->
                                isFriendPending = false
                                updateAdapterVisibility()
                            },
        )
    }

    private fun onBackClicked(view: View) {
        RxBus.instance.observe()

        // autoScroll comes from "back_main". true returns to MainActivity, false finishes every
        // TextChatActivity instance on the stack.
        if (autoScroll) {
            MainActivity.start(this)
        } else {
            ActivityStack.finishActivitiesOf(TextChatActivity::class.java)
        }
    }

    /**
     * Sends a friend request with verification. The blacklist check inserts its tip and stops when
     * the peer rejects messages, and checkMessageLimit may stop it as well. Only after the SDK
     * accepts the request is the friend-request tag message sent, as a notification so sendMessage
     * skips charging.
     */
    private fun onAddFriendClicked(view: View) {
        if (isBlockedByFriend()) {
            return
        }
        if (checkMessageLimit()) {
            return
        }

        NIMClient.getService(FriendService::class.java)
            .addFriend(AddFriendData(mChatUserInfo.account, VerifyType.VERIFY_REQUEST)).setCallback(object : RequestCallbackAdapter<Void?>() {
                override fun onSuccess(data: Void?) {
                    val message = MessageBuilder.createTextMessage(mChatUserInfo.account, SessionTypeEnum.P2P, FRIEND_REQUEST_TAG).apply {
                        remoteExtension = mapOf(
                            "msg_type" to "msg_type_friend"
                        )
                    }
                    sendMessage(message, isGiftAsHint = true, isNotification = true, isNonAudit = true)
                }

                override fun onException(exception: Throwable?) {
                    ToastUtils.showShortToast("发送好友申请失败，请稍后再试")
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }

        (findCachedView(R.id.wv_view) as WebView).settings.apply {
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        (findCachedView(R.id.wv_view) as WebView).clearCache(true)
        (findCachedView(R.id.wv_view) as WebView).setOnLongClickListener(::onWebViewLongClick)
        (findCachedView(R.id.wv_view) as WebView).clearHistory()
        (findCachedView(R.id.wv_view) as WebView).clearFormData()
        (findCachedView(R.id.wv_view) as WebView).setBackgroundColor(0)
        (findCachedView(R.id.wv_view) as WebView).background.alpha = 0
        (findCachedView(R.id.wv_view) as WebView).clearCache(true)
        (findCachedView(R.id.wv_view) as WebView).webViewClient = object : WebViewClient() {
            // The WebView stays hidden until the page has loaded. It is then shown, and current
            // guard data is pushed into the page.
            override fun onPageFinished(view: WebView, url: String) {
                LogUtils.error("加载完成 url = $url")
                DialogHelper.dismissLoadingDialog()
                (findCachedView(R.id.wv_view) as WebView).isVisible = true
                GuardJsBridge.returnGuardInfo(findCachedView(R.id.wv_view) as WebView, communicationInfo, guardInfo)
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Marks the page as failed so the next tap on iv_web_logo reloads it instead of
                // showing a broken page.
                isRecordCancelled = true
            }
        }
        (findCachedView(R.id.wv_view) as WebView).addJavascriptInterface(
            GuardJsBridge.WebJsHandler(this, object : GuardJsBridge.GuardCallback {
                override fun onClose() {
                    (findCachedView(R.id.wv_view) as WebView).isVisible = false
                }

                // Page callback with a guard choice. isActive 1 creates or extends the guard
                // relation through requestChatCharge using "day" and "key". Any other value sends
                // a guard invite to the peer. Both paths stop early when the peer is blocked or
                // rejects messages.
                override fun onGuardData(data: JsonObject) {
                    if (isBlockedByFriend()) return
                    (findCachedView(R.id.wv_view) as WebView).isVisible = false
                    if (data["isActive"].asInt == 1) {
                        requestChatCharge(data["day"].asInt, data["key"].asInt)
                    } else UserManager.sendGuardInviteMessage(
                        mChatUserInfo.account, guardInfo, data["day"].asInt, data["key"].asInt, SendMessageCallback(this@TextChatActivity)
                    )
                }

                override fun onInfoRequested() {
                    // The page asked for data, so the load evidently worked. The error flag is
                    // cleared and the info sent.
                    isRecordCancelled = false
                    GuardJsBridge.returnGuardInfo(findCachedView(R.id.wv_view) as WebView, communicationInfo, guardInfo)
                }
            }), "destiny"
        )

        autoScroll = intent.getBooleanExtra("back_main", true)

        // On API 33 and above the typed getSerializableExtra overload is used. Older versions use
        // the untyped one and a cast. Any failure, including a missing extra, toasts and finishes.
        mChatUserInfo = try {
            (if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra("info", NimUserInfo::class.java)
            } else {
                intent.getSerializableExtra("info")
            }) as NimUserInfo
        } catch (e: Exception) {
            ToastUtils.showShortToast("该用户信息出错，请稍后再试")
            finish()
            return
        }
        // Customer-service mode applies when the caller asked for it, when UserManager has an
        // active session, or when the peer's name contains "customerService".
        customerServiceMode = intent.getBooleanExtra(CUSTOMER_SERVICE_KEY, false) || UserManager.sessionActive || mChatUserInfo.name.contains("customerService")

        if (customerServiceMode) {
            (findCachedView(R.id.tv_chat_tip) as TextView).isVisible = false
            (findCachedView(R.id.iv_chat_action) as ImageView).isVisible = false
            (findCachedView(R.id.rv_chat_quick) as RecyclerView).isVisible = false
            (findCachedView(R.id.tv_chat_status) as TextView).visibility = View.INVISIBLE
            (findCachedView(R.id.ll_chat_tools) as LinearLayout).isVisible = false
            (findCachedView(R.id.tv_chat_left) as TextView).visibility = View.INVISIBLE
            (findCachedView(R.id.tv_chat_right) as TextView).visibility = View.INVISIBLE
        }
    }

    override fun setHideKeyboardOnTouch(flag: Boolean) {
        // setHideKeyboardOnTouch and isHideKeyboardOnTouch share hasNewMessage as their storage.
        // What the flag means lies with the BaseActivity contract, not with the field's name.
        hasNewMessage = flag
    }

    override fun clearViewCache() {
        viewCache24.clear()
    }

    /**
     * Returns the cached view or looks it up and caches it. A missing id returns null and is not
     * cached, so it is searched again on every call.
     */
    override fun findCachedView(id: Int): View? = viewCache24[id] ?: findViewById<View>(id)?.also {
        viewCache24[id] = it
    }

    override fun getContentLayoutId(): Int = R.layout.activity_text_chat

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. For multi-permission requests such as the video
        // call (camera and audio), the outcome follows the first permission.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                requestCodeCamera -> takePhoto()
                textMode -> openImagePicker()
                // A granted voice-message permission clicks customer_img, rather than re-running
                // onVoiceButtonClick.
                phraseMode -> findViewById<TextView>(R.id.customer_img).callOnClick()
                pictureMode ->
                    startCall(CallActivity.CallType.VOICE)
                videoCallRequestCode -> startCall(CallActivity.CallType.VIDEO)
            }
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // A denied permission for which the platform no longer shows a rationale (typically
            // "don't ask again") gets a dialog that links to app settings. The loop breaks after
            // the first such permission, so at most one dialog appears.
            for (perm in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this@TextChatActivity,
                        perm
                    )
                ) {
                    DialogHelper.showChooseDialog(
                        this@TextChatActivity, "该操作需要取得对应权限，否则无法进行",
                        "去授权", { PermissionUtils.openAppSettings(this@TextChatActivity) }, "取消"
                    )
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isAnimationEnabled = true
        // Marks this P2P session as the one being viewed. onPause resets it to none, so the SDK's
        // per-session handling only applies while the screen is in front.
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(mChatUserInfo.account, SessionTypeEnum.P2P)
        // Balance, call availability and guard data are refreshed on every resume, except in
        // customer-service mode.
        if (!customerServiceMode) {
            checkCommunication(null)
            requestGuardInfo()
        }
        // Set here and cleared only in onDestroy. Async callbacks in this class return early while
        // it is empty.
        currentChatAccount = mChatUserInfo.account
        LogUtils.error("enter text chat | currentChatAccount = $currentChatAccount")
        if (lastItemIndex > 0) {
            mTextChatAdapter.notifyItemChanged(lastItemIndex)
            lastItemIndex = -1
        }
        AnalyticsUtil.onPageStart("ChatPage")
    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        val channelName: String? = intent.getStringExtra("channel_name")
        // A non-empty "channel_name" extra, as passed by startChatFromService, opens the
        // evaluation dialog for that channel.
        if (!channelName.isNullOrEmpty()) {
            DialogHelper.showEvaluateDialog(this, mChatUserInfo.account, channelName)
        }

        mPhraseAdapter = PhraseListAdapter(this)
        findViewById<RecyclerView>(R.id.view_phrase_list).run {
            adapter = mPhraseAdapter
        }

        if (!customerServiceMode) {
            loadBlackRelation()
            loadPhrases()
            // While this chat is in front and the screen is on, alternate the two hint lines every 10 s
            callDisposable = RxTimers.startInterval(0L, 10L, TimeUnit.SECONDS) {
                if (!ViewUtils.isAppForeground(this) || currentChatAccount == "") {
                    return@startInterval
                }
                // Polling is also skipped while the screen is off, so background time does not
                // produce requests.
                if (!(this.getSystemService(POWER_SERVICE) as PowerManager).isInteractive) {
                    return@startInterval
                }
                loadIntimacy()
                if (findViewById<TextView>(R.id.call_status_for_u).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.call_status_for_u).visibility = View.GONE
                    findViewById<TextView>(R.id.presents_warr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.call_status_for_u).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.presents_warr).visibility = View.GONE
                }
            }

            // Loads the guard entry image, sized at 100×92 dp, into iv_guardian. A failed load
            // leaves the image view as it was.
            Glide.with(this)
                .load("https://oss.example/banners/guard.png")
                .override(
                    ViewUtils.dp2px(findViewById<ImageView>(R.id.iv_guardian).context, 100),
                    ViewUtils.dp2px(findViewById<ImageView>(R.id.iv_guardian).context, 92)
                )
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(
                    object : CustomViewTarget<ImageView, Drawable>(
                        findViewById<ImageView>(R.id.iv_guardian)
                    ) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            view.setImageDrawable(resource)
                        }
                    }
                )
            updateAddFriendVisibility()
        }

        findViewById<TextView>(R.id.title_tv).text = mChatUserInfo.name
        val extensionMap = mChatUserInfo.extensionMap
        if (extensionMap != null) {
            // isBlocked holds only when "channel" is present, non-empty and equal to "huawei";
            // missing or other values give false.
            isBlocked = extensionMap.containsKey("channel") &&
                    extensionMap["channel"].toString().isNotEmpty() && extensionMap["channel"].toString() == "huawei"
            isOnline = extensionMap.containsKey("currVersion") &&
                    extensionMap["currVersion"].toString()
                        .isNotEmpty() && DateUtils2.compareVersion(
                extensionMap["currVersion"].toString(),
                "1.2.01"
            ) != false
            findViewById<TextView>(R.id.tv_info).visibility = View.GONE
            if (extensionMap.containsKey("city")) {
                // tv_info starts hidden and only appears when a non-empty "city" is present.
                val city = extensionMap["city"].toStringOrEmpty()
                findViewById<TextView>(R.id.tv_info).text = city
                findViewById<TextView>(R.id.tv_info).visibility =
                    if (TextUtils.isEmpty(city)) View.GONE else View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.presents_warr).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.presents_warr).text = SpannableStringBuilder().apply {
            // The span offsets 18 to 22 cover the trailing " 举报 ", spaces included, of this exact
            // text. Changing the sentence means moving both spans.
            append("发现对方传播污秽、提供色情服务请立即 举报 ")
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ReportActivity.start(this@TextChatActivity, mChatUserInfo.account)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_ffff5ecb, null)),
                    18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        mTextChatAdapter = ChatMessageAdapter(this, mChatUserInfo)
        findViewById<RecyclerView>(R.id.rv_message).adapter = mTextChatAdapter
        if (customerServiceMode) {
            mTextChatAdapter.setHidden(true)
            mTextChatAdapter.setBottomPaddingDisabled(true)
        }

        // The newest local message seeds fMessageData, so that loadLatestMessages has an anchor at
        // index 0.
        val lastMessage = NIMClient.getService(MsgService::class.java)
            .queryLastMessage(mChatUserInfo.account, SessionTypeEnum.P2P)
        if (lastMessage == null) {
            isChatClosed = true
        } else {
            fMessageData.add(lastMessage)
        }
        // Later code appends to fMessageData and only notifies the adapter. Those updates rely on
        // the adapter reading this same list.
        mTextChatAdapter.assignItems(fMessageData)
        mTextChatAdapter.setLoadState(LoadState.LOADING)
        if (!isChatClosed) {
            loadLatestMessages()
        } else {
            // With nothing stored locally, paging starts at the server from an empty message
            // stamped with the current time. The 30-day window therefore ends now.
            loadHistoryFrom(
                MessageBuilder.createEmptyMessage(mChatUserInfo.account, SessionTypeEnum.P2P, System.currentTimeMillis())
            )
        }
        // Both SDK observers are paired with unregistration in onDestroy; registering them again
        // without that would deliver each message twice.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, true)
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, true)
        // Each bus event type goes to one handler. Errors from the bus stream are ignored.
        mPageSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity(
            {
                when (it) {
                    is RxBus.CallReturnInfo -> onCallRecordEvent(it)
                    is RxBus.MessageViewInfo -> handleGuardEvent(it)
                    is RxBus.SystemMessageInfo -> mone(it)
                }
            },
            { }
        )
    }

    override fun onPause() {
        // Clears the viewed session, and settles any charge for messages counted since the last
        // charge. A recording still in progress is stopped and its file deleted, so leaving the
        // screen never sends audio.
        super.onPause()
        isAnimationEnabled = false
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        if (!customerServiceMode && MessageService.getProfitCount(mChatUserInfo.account) > 0) {
            chargeMessage()
        }
        // Both checks are needed: mMediaFile is lateinit and only exists after a first recording,
        // and a null recorder means nothing is running.
        if (this::mMediaFile.isInitialized && mediaRecorder != null) {
            findViewById<ImageView>(R.id.iv_guardian).visibility = View.VISIBLE
            stopRecord()
            mMediaFile.delete()
        }
        AnalyticsUtil.onPageEnd("ChatPage")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so that callbacks arriving during teardown see an empty account and
        // return.
        currentChatAccount = ""
        findViewById<View>(android.R.id.content).viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, false)
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, false)
        // Every timer and subscription that can call back into this activity is disposed. Any left
        // running could still touch views or start requests after the screen is gone.
        if (callDisposable != null && !callDisposable!!.isDisposed) {
            callDisposable?.dispose()
        }
        if (mPageSubscriber.isDisposed.not()) {
            mPageSubscriber.dispose()
        }
        if (blacklistRequest != null && !blacklistRequest!!.isDisposed) {
            blacklistRequest?.dispose()
        }
        if (chargeDisposable != null && !chargeDisposable!!.isDisposed) {
            chargeDisposable?.dispose()
        }
        mBlackRelationRetry?.dispose()
        mTextChatAdapter.release()
        if (ViewUtils.isKeyboardShown(this)) {
            ViewUtils.hideKeyboard(this)
        }
        // The WebView is stopped, its client replaced with an empty one, and then destroyed. Its
        // callbacks can then no longer reach this activity.
        findViewById<WebView>(R.id.wv_view).stopLoading()
        findViewById<WebView>(R.id.wv_view).removeAllViews()
        findViewById<WebView>(R.id.wv_view).webViewClient = object : WebViewClient() {}
        findViewById<WebView>(R.id.wv_view).clearCache(true)
        findViewById<WebView>(R.id.wv_view).destroy()
    }

    override fun onBackPressed() {
        // Back closes layers in order: the guard WebView, then the image preview, and only then
        // acts like the back arrow.
        when {
            findViewById<WebView>(R.id.wv_view).visibility == View.VISIBLE -> {
                findViewById<WebView>(R.id.wv_view).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_preview).visibility == View.VISIBLE -> {
                findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_listener).visibility = View.GONE
            }
            else -> findViewById<ImageView>(R.id.iv_back).callOnClick()

        }
    }

    /**
     * Decides whether a call may start and, if so, requests a token and sends the call-start
     * message. flag 0 with no remaining minutes, when cUserId is the current user's own id,
     * prompts a top-up. flag 2 means the peer has that call type turned off. Other flags continue
     * to the token request.
     */
    private fun requestCall(type: CallType, info: UserAvailableCommunication) {
        val params: Triple<Int, Int, Boolean> = when (type) {
            CallType.VOICE -> Triple(info.voiceFlag, info.voiceCUserId, info.voiceAvailable <= 0)
            CallType.VIDEO -> Triple(info.videoFlag, info.videoCUserId, info.videoAvailable <= 0)
        }
        // shouldCharge is true when the chosen call type has 0 or fewer available units left.
        val (flag, cUserId, shouldCharge) = params
        val selfInfo = UserManager.getUserInfoOrLoad()
        // isChatUser is true when cUserId differs from the current user's id (including when no
        // own user is loaded). Only a false value allows the top-up prompt.
        val isChatUser = selfInfo?.id != cUserId.toString()
        when (flag) {
            0 -> if (shouldCharge && !isChatUser) {
                DialogHelper.dismissLoadingDialog()
                DialogHelper.showChooseDialog(
                    this,
                    "已无足够钻石进行通话，请先充值",
                    "去充值",
                    {
                        DialogHelper.showTopUpDialog(
                            this,
                            "开始充值",
                            UserManager.getDiamondBalanceText(),
                            LoadingStartCallback(this)
                        )
                    },
                    "稍后再说"
                )
                return
            }
            // 2: the other side has turned this call type off
            2 -> {
                DialogHelper.dismissLoadingDialog()
                val message = when (type) {
                    CallType.VOICE -> "对方已关闭语音通话功能"
                    CallType.VIDEO -> "对方已关闭视频通话功能"
                }
                DialogHelper.showCancelAccountDialog(this, message)
                return
            }
        }
        val apiService = ApiClient.ApiClientHelper.getApiService(this)
        apiService?.getAudioVideoToken(JsonObject().apply {
            addProperty("acceptId", mChatUserInfo.account)
        })?.let { observable ->
            observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onJsonObject(data: JsonObject) {
                    // On success the message text is "<[call_start]> TYPE channel token", joined
                    // with spaces. sendMessage's success handler splits on spaces and reads [1] as
                    // the type, [2] as the channel and [3] as the token. The channel and token
                    // therefore must not contain spaces, and TYPE must be the enum name so valueOf
                    // can parse it.
                    if ("00000000" == data.get("code").asString) {
                        LogUtils.error("发出来几次通话邀请呢")
                        val customMessage: IMMessage = MessageBuilder.createTextMessage(
                            mChatUserInfo.account,
                            SessionTypeEnum.P2P,
                            "<[call_start]> ${type.toString()} ${data.get("channelName").asString} ${data.get("resultToken").asString}"
                        )
                        customMessage.setRemoteExtension(mapOf(
                            Pair("msg_type", "msg_type_call")
                        ))
                        // The call-start signal is kept out of history, local storage, roaming and
                        // unread counts. It only exists to hand the call over.
                        val config = CustomMessageConfig().apply {
                            enableHistory = false
                            enablePersist = false
                            enableRoaming = false
                            enableUnreadCount = false
                        }
                        customMessage.setConfig(config)
                        sendMessage(
                            customMessage,
                            isGiftAsHint = false,
                            isNotification = true,
                            isNonAudit = true
                        )
                    } else {
                        DialogHelper.dismissLoadingDialog()
                        val errorMsg = data.get("msg").asString
                        ToastUtils.showShortToast(errorMsg)
                    }
                }

                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }
            })
        }
    }

    /**
     * Reads intimacy with the peer (first page, five entries) and shows the first entry's
     * closeValue, or "0" when the list is empty. The same response also supplies maxUnreadRatio
     * and guardDayCount for checkMessageLimit, so the limit only uses real values after this has
     * answered once.
     */
    private fun loadIntimacy() {
        val api = ApiClient.getApiService(this, false)
        if (api != null) {
            api.queryCloseFriendList(
                JsonObject().apply {
                    addProperty("current", "1")
                    addProperty("size", "5")
                    addProperty("closeFriendId", mChatUserInfo.account)
                }
            )?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onJsonObject(data: JsonObject) {
                    if (currentChatAccount == "") return
                    val arr = data.get("closeFriendList").asJsonArray
                    findViewById<TextView>(R.id.tv_intimacy).text =
                        if (arr.size() <= 0) "0" else arr[0].asJsonObject.get("closeValue").asString
                    maxUnreadRatio = data.get("huaweiUIRIntimacy").asFloat
                    guardDayCount = data.get("huaweiSSMCount").asInt
                }
            })
        }
    }

    /**
     * Refreshes the stored diamond balance and, if the gift dialog is open, its balance label.
     */
    private fun loadDiamondCount() {
        val api = ApiClient.ApiClientHelper.getApiService(this)
        if (api != null) {
            api.getUserAccountBalance()
                ?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onJsonObject(data: JsonObject) {
                        UserManager.updateDiamondBalanceFromJson(data)
                        val dialog = this@TextChatActivity.dialog
                        dialog?.findViewById<TextView>(R.id.tv_diamond)
                            ?.text = UserManager.getDiamondBalanceText()
                    }
                })
        }
    }

    override fun isHideKeyboardOnTouch() = hasNewMessage

    /**
     * Wires clicks and touch handlers to the companion helpers, the adapter's row callbacks, the
     * history pager and the SVGA player. mTextChatAdapter must already exist, so initListener has
     * to have run.
     */
    override fun initData() {
        findViewById<View>(android.R.id.content).viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tv_add_friend).setOnClickListener { onAddFriendClicked(it) }
        mTextChatAdapter.setListener(object : ChatMessageAdapter.ChatActionListener {
            // Profile and avatar taps show a loading dialog, fetch user info in batch, and hand
            // the result to UserInfoTapListener. The two taps use different close actions.
            override fun onProfileClick(userInfo: NimUserInfo) {
                DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                UserManager.fetchUserInfoBatch(
                    listOf(userInfo.account),
                    0,
                    UserInfoTapListener(this@TextChatActivity),
                    CloseDialogTapAction
                )
            }

            override fun onAvatarClick(isSelfAvatar: Boolean) {
                // The own avatar opens the own profile unless a support session is active. The
                // peer's profile opens outside customer-service mode, or when a session is active.
                if (isSelfAvatar && !UserManager.sessionActive) {
                    UserInfoActivity.launch(
                        this@TextChatActivity,
                        NIMClient.getService(UserService::class.java).getUserInfo(
                            UserManager.getUserInfoOrLoad()?.id ?: ""
                        )
                    )
                } else if (!customerServiceMode || UserManager.sessionActive) {
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    UserManager.fetchUserInfoBatch(
                        listOf(mChatUserInfo.account),
                        0,
                        UserInfoTapListener(this@TextChatActivity),
                        CloseDialogAction
                    )
                }
            }

            override fun onAcceptFriend() {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(mChatUserInfo.account, true)
                    .setCallback(FriendAgreeCallback(this@TextChatActivity))
            }

            override fun onImagePreview(imageUrl: String, isGif: Boolean) {
                Glide.with(this@TextChatActivity)
                    .load(imageUrl)
                    .override(findViewById<ImageView>(R.id.iv_preview_image).width, findViewById<ImageView>(R.id.iv_preview_image).height)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(findViewById<ImageView>(R.id.iv_preview_image))
                findViewById<ImageView>(R.id.iv_preview_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_send_state).visibility = if (isGif) View.GONE else View.VISIBLE
            }

            override fun onRefuseFriend() {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(mChatUserInfo.account, false)
                    .setCallback(FriendRefuseCallback(this@TextChatActivity))
            }

            override fun onGuardAction(id: Int, cost: Int) = requestChatCharge(id, cost)

            override fun onGiftAction(animationUrl: String) {
                // Gift rows queue their animation URL like incoming gift events do, so they wait
                // for any animation already playing.
                animationQueue.add(URL(animationUrl))
                playGuardAnimation()
            }
        })
        findViewById<ImageView>(R.id.iv_web_logo).setOnClickListener { onWebViewClick(this, it) }
        findViewById<RecyclerView>(R.id.rv_msg_container).setOnTouchListener { v, event -> onTouchHideInput(this, v, event) }
        findViewById<RecyclerView>(R.id.rv_msg_container).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Paging starts only when the previous load has finished, scrolling has stopped,
                // and the top row is fully visible. chatLocked picks a local or server source.
                // fMessageData[0] must exist here.
                if (mTextChatAdapter.isLoadFinished() && newState == RecyclerView.SCROLL_STATE_IDLE
                    && (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
                ) {
                    mTextChatAdapter.setLoadState(LoadState.LOADING)
                    if (!chatLocked) {
                        loadLatestMessages()
                    } else {
                        loadHistoryFrom(fMessageData[0])
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_clear_msg).setOnClickListener { onClearHistoryClick(this, it) }
        mPhraseAdapter.setOnPhraseClickListener { word, type ->
            if (UserManager.isUserCancelled(mChatUserInfo)) return@setOnPhraseClickListener
            if (isAudioMode) return@setOnPhraseClickListener
            // A one-second disable/enable countdown throttles phrase taps. It starts before the
            // blacklist check, so blocked peers are throttled too.
            RxTimers.startCountdown(
                1L,
                onStart = DisableStateAction(this@TextChatActivity),
                onFinish = EnableStateAction(this@TextChatActivity)
            )
            if (isBlocked) return@setOnPhraseClickListener
            when (type) {
                "TEXT" -> {
                    val msg = MessageBuilder.createTextMessage(mChatUserInfo.account, SessionTypeEnum.P2P, word)
                    sendMessage(
                        msg,
                        isNotification = false, isNonAudit = true,
                        isNonSettle = findViewById<TextView>(R.id.tv_add_friend).visibility == View.GONE
                    )
                }
                "VOICE" -> {
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    // Voice and picture phrases are stored remotely. They are downloaded to fixed
                    // file names and then sent by the upload callbacks.
                    ApiClient.ApiClientHelper.downloadFile(
                        this@TextChatActivity, word, "greeting_voice.mp3",
                        AudioUploadCallback(this@TextChatActivity), true
                    )
                }
                "PICTURE" -> {
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    ApiClient.ApiClientHelper.downloadFile(
                        this@TextChatActivity, word, "greeting_picture.jpg",
                        ImageUploadCallback(this@TextChatActivity), true
                    )
                }
            }
        }
        // Each view id below is bound to the handler named next to it. Several ids do not match
        // their handler's name, so check this list when moving a handler.
        findViewById<ImageView>(R.id.iv_switch_input).setOnTouchListener { v, event -> onTouchInputAction(this, v, event) }
        findViewById<TextView>(R.id.tv_send_msg).setOnClickListener { onVoiceButtonClick(this, it) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onSendTextClick(this, it) }
        findViewById<TextView>(R.id.tv_location).setOnClickListener { onMediaButtonClick(this, it) }
        findViewById<TextView>(R.id.tv_audio_call).setOnClickListener { onVoiceCallClick(this, it) }
        findViewById<TextView>(R.id.tv_photo).setOnClickListener { onGiftButtonClick(this, it) }
        findViewById<TextView>(R.id.tv_video_call).setOnClickListener { onVideoCallClick(this, it) }
        findViewById<ImageView>(R.id.iv_preview_image).setOnClickListener { onCloseExtraPanelClick(this, it) }
        findViewById<LinearLayout>(R.id.ll_send_state).setOnClickListener { onRetryClick(this, it) }
        // When one gift animation ends, the player is hidden and the next queued URL starts. This
        // callback is what drains animationQueue.
        svga_gift.setCallback(object : SVGACallback {
            override fun onFinished() {
                svga_gift.stopAnimation()
                svga_gift.visibility = View.GONE
                playGuardAnimation()
            }
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onRepeat() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and album results are handled in onImageResult; any other request code returns
        // there unchanged.
        onImageResult(requestCode, resultCode, data)
    }

    /**
     * 检查并更新“添加好友”按钮的可见性
     */
    private fun updateAddFriendVisibility() {
        // R.id.L7 is hidden when the peer is already a friend and shown otherwise. sendMessage
        // callers elsewhere read this visibility to set isNonSettle.
        val isFriend = NIMClient.getService(FriendService::class.java).isMyFriend(mChatUserInfo.account)
        findViewById<TextView>(R.id.L7).visibility = if (isFriend) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /** Adds the blacklist tip for the current [blockCount]; true when the peer rejects messages. */
    private fun isBlockedByFriend(): Boolean {
        // Uses the legend on blockCount. 1 adds a tip but returns false, so sending goes on. 2 and
        // 3 add a tip and return true, so the caller stops. Other values do nothing. Each call
        // inserts a new tip message, so every blocked attempt adds one.
        val showError = when (blockCount) {
            1 -> {
                UserManager.insertTipMessage(
                    mChatUserInfo.account,
                    "温馨提示：您已拉黑对方，可在聊天窗口内点击右上角...取消拉黑，或者<设置—黑名单>解除拉黑状态。"
                )
                false
            }

            3 -> {
                UserManager.insertTipMessage(
                    mChatUserInfo.account,
                    "温馨提示：您已拉黑对方，可在聊天窗口内点击右上角...取消拉黑，或者<设置—黑名单>解除拉黑状态。消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。"
                )
                true
            }

            2 -> {
                UserManager.insertTipMessage(
                    mChatUserInfo.account,
                    "温馨提示：消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。"
                )
                true
            }

            else -> false
        }
        return showError
    }

    /**
     * Handles view events from the bus. GUARDED reloads guard data. ANIMATION queues a URL, but
     * only while resumed. FRIENDED rechecks friendship. REVOKE removes the matching message. TIP
     * appends a tip message. REVOKE and TIP ignore messages for other sessions.
     */
    private fun handleGuardEvent(info: MessageViewInfo) {
        LogUtils.debug("info.animationUrl = ${info.animationUrl}")
        when (info.messageType) {
            MessageViewType.GUARDED -> {
                requestGuardInfo()
            }

            MessageViewType.ANIMATION -> {
                // 收到新的动画URL，添加到队列
                if (isAnimationEnabled) {
                    animationQueue.add(URL(info.animationUrl))
                    // 如果当前没有在播放动画，立即开始播放
                    playGuardAnimation()
                }
            }

            MessageViewType.FRIENDED -> {
                updateAddFriendVisibility()
            }

            MessageViewType.REVOKE -> {
                val msg = info.imMessage ?: return
                if (msg.sessionId != mChatUserInfo.account) return
                val iterator = fMessageData.iterator()
                var message: IMMessage
                // Removing from the list while iterating it is only fine because the loop breaks
                // right after the removal. Continuing would break the iterator.
                while (iterator.hasNext()) {
                    message = iterator.next()
                    if (msg.uuid != message.uuid) continue
                    fMessageData.remove(message)

                    mTextChatAdapter.addItems(fMessageData)
                    rv_message.smoothScrollToPosition(mTextChatAdapter.itemCount)
                    mTextChatAdapter.notifyItemChanged(mTextChatAdapter.itemCount - 2)
                    break
                }
            }

            MessageViewType.TIP -> {
                val msg = info.imMessage ?: return
                if (msg.sessionId != mChatUserInfo.account) return
                fMessageData.add(msg)
                rv_message.smoothScrollToPosition(mTextChatAdapter.itemCount)
                // Recorded so that onResume can redraw this row if the tip arrived while another
                // screen was in front.
                lastItemIndex = mTextChatAdapter.itemCount - 2
                mTextChatAdapter.notifyItemChanged(lastItemIndex)
            }

            else -> {}
        }

    }

    /**
     * Appends a call-end record for this peer. The event's own message is used when it has one.
     * Otherwise a voice or video end text is built with call type, state, time and source in its
     * extension.
     */
    private fun onCallRecordEvent(info: CallReturnInfo) {
        val account = info.userInfo?.account
        if (account != mChatUserInfo.account) return
        val message: IMMessage =
            info.message ?: MessageBuilder.createTextMessage(
                account,
                SessionTypeEnum.P2P,
                when (info.callType) {
                    CallActivity.CallType.VOICE -> {
                        "<[call_voice_end]>"
                    }

                    CallActivity.CallType.VIDEO -> {
                        "<[call_video_end]>"
                    }

                }
            ).apply {
                val map = mapOf(
                    "msg_type" to "msg_type_call", "call_type" to info.callType,
                    "call_state" to info.callState, "call_time" to info.callTime,
                    "call_source" to CallService.callSource?.name
                )
                setRemoteExtension(map)
            }
        fMessageData.add(message)
        rv_message.smoothScrollToPosition(mTextChatAdapter.itemCount)
        lastItemIndex = mTextChatAdapter.itemCount - 2
        mTextChatAdapter.notifyItemChanged(lastItemIndex)
    }

    // 相机或相册返回的图片作为图片消息发送
    private fun onImageResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Sends a picked or captured image. Camera results use cameraFileUri. Album results arrive
        // only under textMode, and their "file" extra is copied to a new timestamped file before
        // use. The image is compressed first, then sent as a chargeable message unless tvChatTip
        // is hidden.
        if (resultCode != RESULT_OK) return
        val uri: Uri? = if (requestCode == requestCodeCamera) {
            cameraFileUri
        } else {
            if (requestCode != textMode) return
            val selectedUri = Uri.parse(data?.getSerializableExtra("file") as String)
            val file = FileUtils.getFileFromUri(selectedUri) ?: return
            val albumFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
            FileUtils.copyFile(file, albumFile)
            FileUtils.getFileUri(albumFile)
        }
        ImageCompressUtils.compress({ uri }, { uploadFile: File ->
            val message = MessageBuilder.createImageMessage(
                mChatUserInfo.account, SessionTypeEnum.P2P, uploadFile
            )
            sendMessage(message, isNotification = false, isNonAudit = false, isNonSettle = tvChatTip.visibility == View.GONE)
        })
    }

    /**
     * 处理拉黑与系统通知
     */
    private fun mone(info: SystemMessageInfo) {
        // Handles system notices. A notice titled "发放通知" reloads call availability. Block notices
        // about this peer add 2 to blockCount for "拉黑通知" and subtract 2 for "移除通知". For example, 1
        // (blocked by me) becomes 3 when the peer blocks back, and returns to 1 when they unblock.
        val msg = info.message ?: return
        when (info.type) {
            SystemMessageType2.SYSTEM -> {
                val title = msg.get("messageTitle").asString
                if (title != "发放通知") return
                checkCommunication(null)
            }

            SystemMessageType2.BLOCK -> {
                // expandField holds a JSON string whose "userId" names the user the notice
                // concerns.
                val fromIdJson = msg.get("expandField").asString
                val fromUserId = JsonParser.parseString(fromIdJson).asJsonObject
                val asString = fromUserId.get("userId").asString
                if (asString != mChatUserInfo.account) return

                when (msg.get("messageTitle").asString) {
                    "拉黑通知" -> {
                        blockCount += 2
                    }

                    "移除通知" -> {
                        blockCount -= 2
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Starts the next queued animation when animations are enabled and the guard animation view is
     * not animating. A URL that fails to decode is skipped and the following one tried. A
     * successful decode plays on svga_gift, whose onFinished call brings control back here.
     */
    private fun playGuardAnimation() {
        if (isAnimationEnabled && !svgaGuardAnimation.isAnimating) {
            val url = animationQueue.removeFirstOrNull() ?: return
            SVGAParser(this).decodeFromURL(url, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    playGiftAnimation(videoItem)
                }

                override fun onError() {
                    playGuardAnimation()
                }
            })
        }
    }

    /**
     * Returns true, after a toast, when sending must stop because the peer's reply window is used
     * up. It only applies when debug mode is on, the chat is not customer service, the user is not
     * "M", the peer is blocked and online, and tvNoReadRate does not exceed maxUnreadRatio. Every
     * other case returns false.
     */
    private fun checkMessageLimit(): Boolean {
        if (!UserManager.getDebugMode()) return false
        // 客服/男生
        if (customerServiceMode || UserManager.getUserInfoOrLoad()?.sex == "M") return false
        if (!isBlocked) return false
        // 不在线
        if (!isOnline) return false
        // 未读消息比例限制
        if (tvNoReadRate.text.toString().toFloat() > maxUnreadRatio) return false

        // 筛选出可以限制聊天数的消息（从最新的开始）
        val list = mutableListOf<IMMessage>()
        fMessageData.apply {
            // Walks a copy from newest to oldest, so list[0] below is the newest countable
            // message.
            for (m in ArrayList(this).reversed()) {
                val type = m.run {
                    // Custom messages count as image, audio or text by their attachment. Text
                    // messages count unless they are friend replies or start with a gift or call
                    // tag. Tips never count, and all other types do.
                    if (msgType == MsgTypeEnum.custom) {
                        when (attachment) {
                            is ImageAttachment -> MsgTypeEnum.image
                            is AudioAttachment -> MsgTypeEnum.audio
                            else -> MsgTypeEnum.text
                        }
                    } else msgType
                }
                val dis = when (type) {
                    MsgTypeEnum.text -> {
                        when (m.content) {
                            "<[friend_agreed]>", "<[friend_refused]>" -> false
                            else -> !(m.content.startsWith("<[message_gift]>") ||
                                    m.content.startsWith("<[call_start]>") ||
                                    m.content.startsWith("<[call_refuse]>") ||
                                    m.content.startsWith("<[call_busyness]>") ||
                                    m.content.startsWith("<[call_switch]>"))
                        }
                    }

                    MsgTypeEnum.tip -> false
                    else -> true
                }
                if (dis) list.add(m)
            }
        }

        if (list.isEmpty()) return false

        // For example, with msgCount 3: newest [mine, mine, mine, peer] gives true, while [mine,
        // peer, mine] gives false. With fewer than 3 countable messages, the result is true only
        // when the newest is not the peer's. With guardDayCount still 0, take(0) is empty, so any
        // non-empty list gives true.
        val msgCount = guardDayCount
        if (list.size < msgCount && list[0].fromAccount != mChatUserInfo.account) {
            ToastUtils.showShortToast("对方消息接收达到上限")
            return true
        } else if (list.size >= msgCount) {
            val dropLast = list.take(msgCount)
            for (m in dropLast) {
                if (m.fromAccount == mChatUserInfo.account) return false
            }
            ToastUtils.showShortToast("对方消息接收达到上限")
            return true
        }
        return false
    }

    /**
     * Shows the phrase strip when it has items. The adapter's bottom reset is turned off while the
     * strip takes that space.
     */
    private fun updateAdapterVisibility() {
        if (isFriendPending) {
            rvFriendTip.visibility = View.VISIBLE
            mTextChatAdapter.restBottom(false)
        } else {
            rvFriendTip.visibility = View.GONE
            mTextChatAdapter.restBottom(true)
        }
    }

    /**
     * Press-and-hold recording. Down starts, up stops and sends, and moving can cancel. Calls in
     * progress (CallService.activityVisible) block all three. Up and move return true, while other
     * actions, ACTION_CANCEL included, return false and do not stop recording here.
     */
    private fun onRecordTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!CallService.activityVisible) {
                    startRecord(event)
                }
            }

            MotionEvent.ACTION_UP -> {
                // After a swipe cancel, stopRecord has cleared the recorder, so the release does
                // nothing and no audio is sent.
                mediaRecorder ?: return true
                if (!CallService.activityVisible) {
                    stopRecordAndSend()
                } else {
                    ToastUtils.showShortToast("通话中，请结束通话后再试")
                }
            }
            // 手指移动事件
            MotionEvent.ACTION_MOVE -> {
                if (!CallService.activityVisible) {
                    cancelRecordingOnSwipe(event)
                }
            }

            else -> return false
        }
        return true
    }

    // 上滑超过 200 像素时取消录音并删除录音文件
    private fun cancelRecordingOnSwipe(event: MotionEvent) {
        // Upward travel is start y minus current y. For example, from 900 to 690 is 210 px, which
        // cancels, while 900 to 750 is 150 px and keeps recording.
        if (recordStartY - event.y < 200f) return
        iv_guardian.visibility = View.VISIBLE
        stopRecord()
        mMediaFile.delete()
    }

    /**
     * Shows or hides the recording panel with a 50 ms animation. iv_guardian shows only when the
     * panel is closed and the keyboard is down. Opening the panel hides the keyboard and scrolls
     * to the newest message once layout has settled.
     */
    private fun setRecordingVisible(visible: Boolean) {
        isRecordingVisible = visible
        iv_guardian.isVisible = !visible && !ViewUtils.isKeyboardShown(this)
        fl_recorder.setVisibleAnimated(visible, 50L)

        if (visible) {
            ViewUtils.hideKeyboard(this)
            rv_message.post { rv_message.smoothScrollToPosition(mTextChatAdapter.itemCount) }
        }
    }

    /**
     * After confirmation, clears local history for this peer and updates the recent-contact entry
     * with an empty message. It then restarts paging from the server at the current time.
     * chatLocked is set first, so further scroll loads also go to the server.
     */
    private fun showClearHistoryDialog() {
        DialogHelper.showChooseDialog(this, "是否清空当前会话的本地聊天记录", "清空", {
            NIMClient.getService(MsgService::class.java).clearChattingHistory(
                mChatUserInfo.account, SessionTypeEnum.P2P, false
            )
            // 更新最近会话列表
            val sessionId = SessionTypeEnum.P2P
            val emptyMessage = MessageBuilder.createEmptyMessage(
                mChatUserInfo.account, sessionId, System.currentTimeMillis()
            )
            NIMClient.getService(MsgService::class.java).updateRecentByMessage(emptyMessage, true)
            chatLocked = true
            fMessageData.clear()
            mTextChatAdapter.addItems(fMessageData)
            // 重新设置加载状态
            mTextChatAdapter.loadState = LoadState.LOADING
            val lastMsg = MessageBuilder.createEmptyMessage(
                mChatUserInfo.account, sessionId, System.currentTimeMillis()
            )
            loadHistoryFrom(lastMsg)
        }, "取消")
    }

    /** 下载或取消下载当前预览图片的原图 */
    private fun downloadOriginalImage() {
        // Toggles the original-image download for the previewed message. With an entry in
        // pendingFutures the download is aborted and the button reset. Otherwise a download
        // starts, and on success the preview is redrawn, but only if the same message is still
        // being previewed.
        if (findViewById<ImageView>(R.id.iv_picture).visibility == View.GONE) {
            return
        }

        val position = mTextChatAdapter.getPreviewPosition()
        if (position < 0) {
            return
        }

        val message = fMessageData[position]

        // 取消下载
        if (pendingFutures.containsKey(message.uuid)) {
            val future = pendingFutures[message.uuid]
            future?.abort()
            pendingFutures.remove(message.uuid)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.tv_operation).text = "下载原图"

            return
        }

        // 开始下载
        val future = NIMClient.getService(MsgService::class.java)
            .downloadAttachment(message, false)
        pendingFutures[message.uuid] = future
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_operation).text = "下载中..."
        future.setCallback(object : SimpleRequestCallback<Void>() {
            override fun onSuccess(param: Void?) {
                super.onSuccess(param)
                pendingFutures.remove(message.uuid)

                // The same message object is put back so the adapter redraws the row with the
                // downloaded attachment path.
                fMessageData[position] = message
                mTextChatAdapter.notifyDataSetChanged()
                if (findViewById<ImageView>(R.id.iv_picture).visibility == View.GONE) {
                    return
                }

                val currentPosition = mTextChatAdapter.getPreviewPosition()
                // The user may have opened another preview or closed it while downloading. The
                // image is only loaded when the preview position is unchanged.
                if (position < 0 || position != currentPosition) {
                    return
                }

                Glide.with(this@TextChatActivity)
                    .load(BitmapFactory.decodeFile(
                        (message.attachment as ImageAttachment).path
                    ))
                    .override(
                        findViewById<ImageView>(R.id.iv_picture).width,
                        findViewById<ImageView>(R.id.iv_picture).height
                    )
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(findViewById<ImageView>(R.id.iv_picture))
                findViewById<LinearLayout>(R.id.ll_operation).visibility = View.GONE
            }

            override fun onFailed() {
                pendingFutures.remove(message.uuid)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_operation).text = "下载原图"
            }
        })
    }

    /**
     * 移除通话信令消息并排序
     * @return 剩余的消息列表及其条数
     */
    private fun filterCallSignalMessages(
        messages: ArrayList<IMMessage>
    ):
            Pair<List<IMMessage>, Int> {
        // Drops text messages that start with one of the five call-signal tags, then sorts the
        // rest by time, oldest first. The list passed in is changed in place and returned along
        // with its new size. This set includes "<[call_matching]>", which checkMessageLimit does
        // not list.
        val communicationMessages = ArrayList<IMMessage>()
        for (message in messages) {
            if (
                message.msgType == MsgTypeEnum.text &&
                (
                    message.content.startsWith("<[call_matching]>") ||
                    message.content.startsWith("<[call_start]>") ||
                    message.content.startsWith("<[call_refuse]>") ||
                    message.content.startsWith("<[call_busyness]>") ||
                    message.content.startsWith("<[call_switch]>")
                )
            ) {
                communicationMessages.add(message)
            }
        }
        messages.removeAll(communicationMessages.toSet())
        messages.sortWith(compareBy { it.time })

        return Pair(messages, messages.size)
    }

    /**
     * Creates or extends the guard relation with the peer. On success the guard message built by
     * UserManager is sent as a notification, and the peer and detail JSON are kept.
     */
    private fun requestChatCharge(isMessage: Int, durationFlag: Int) {
        UserManager.createGuardRelation(
            this,
            this.mChatUserInfo.account,
            isMessage,
            durationFlag
        ) { message: IMMessage, puser: JsonObject?, detail: JsonObject? ->
            peerUserData = puser
            chatDetailData = detail
            this.sendMessage(message, isNotification = true, isNonAudit = true)
        }
    }

    /** 启动摄像头 */
    @Suppress("DEPRECATION")
    private fun takePhoto() {
        // The camera cannot be used during a video call. The output URI is saved before launching
        // so that onImageResult can find the photo.
        if (CallService.activityVisible && CallService.callType == CallActivity.CallType.VIDEO) {
            ToastUtils.showShortToast("视频通话中无法拍照，请您稍后再试")
            return
        }

        val capture = Intent("android.media.action.IMAGE_CAPTURE")

        // Android 7.0 及以上授予临时读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Since Android 7.0, file URIs given to other apps need a content URI with a granted
            // read permission. The flag passes that grant to the camera app.
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // 准备文件
        val outputFile = FileUtils.getExternalDcimFile(
            "prepare_send_image_${System.currentTimeMillis()}.png"
        )
        this.cameraFileUri = FileUtils.getFileUri(outputFile)
        capture.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraFileUri)
        startActivityForResult(capture, requestCodeCamera)
    }

    /** 启动通话 */
    private fun startCall(type: CallActivity.CallType) {
        // Rejects a second call, too-frequent calls, blacklist states and message limits, in that
        // order. It then shows a loading dialog and stops any voice playback. Pending charges are
        // settled first, and requestCall gets the fresh availability from that settlement.
        // Otherwise checkCommunication fetches availability and calls requestCall.
        if (CallService.activityVisible) {
            ToastUtils.showShortToast("无法同时进行多场通话，请先结束当前通话")
            return
        }

        if (CallService.hasPendingCall()) {
            ToastUtils.showShortToast("通话太频繁，请稍后或重启应用后再试")
            return
        }

        if (isBlockedByFriend()) {
            return
        }

        if (checkMessageLimit()) {
            return
        }

        DialogHelper.showLoadingDialog(
            this,
            "加载中...",
            true
        )

        this.mTextChatAdapter.stopAudioPlay()

        if (MessageService.getProfitCount(mChatUserInfo.account) > 0) {
            this.chargeMessage {
                requestCall(type, it)
            }
        } else {
            checkCommunication(type)
        }
    }

    /** 刷新消息列表 */
    private fun refreshMessageList(startPosition: Int) {
        // count is the number of rows just prepended. Those rows are announced as inserted at the
        // top, and the row two below them is redrawn. Load-more is enabled once the list reaches
        // 10 messages.
        val originSize = fMessageData.size
        if (originSize >= 10) {
            mTextChatAdapter.setLoadMoreEnable(true)
        }

        mTextChatAdapter.setNewData(this.fMessageData)
        mTextChatAdapter.notifyItemRangeInserted(0, startPosition)
        mTextChatAdapter.notifyItemChanged(startPosition + 2)
        mTextChatAdapter.setLoadState(LoadState.FINISH)
    }

    /**
     * 送礼发送网络请求
     * @param id 礼物id
     */
    fun sendGift(
        id: String,
        url: String,
        content: String,
        name: String,
        diamond: String,
        dialog: androidx.appcompat.app.AlertDialog,
        isWishing: Boolean
    ) {
        // Charges for one gift and, on success, sends the gift message. content must be the
        // animation URL without spaces, because sendMessage's success handler reads the word after
        // the tag as the URL to play. Gifts priced at 10000 diamonds or more also show
        // GiftTipAction after 500 ms. A non-numeric price counts as 0.
        AnalyticsUtil.logEvent(AnalyticsEvent.SendGiftBegin, diamond)

        DialogHelper.showLoadingDialog(
            this,
            "发送中...",
            true
        )

        ApiClient.getApiService(this)?.let { service ->
            val requestBody = JsonObject().run {
                this.addProperty("availableDurationFlag", "1")
                this.addProperty("giftCount", 1)
                this.addProperty("giftId", id)
                this.addProperty("puserId", this@TextChatActivity.mChatUserInfo.account)
                this.addProperty("source", "OTHER")
                this
            }
            service.sendGift(requestBody)?.let {
                it.subscribeObserverWithActivity(this, object : NetworkObserver(
                    this
                ) {
                    override fun onRequestFailed(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        DialogHelper.dismissLoadingDialog()
                        // Error 30001037 refreshes the balance before the toast. Error 30001050
                        // opens a prompt whose "申请" button runs ProfileClickAction. Any other code
                        // only toasts.
                        when (errorCode) {
                            "30001037" -> {
                                loadDiamondCount()
                                ToastUtils.showShortToast(errorMsg)
                            }
                            "30001050" -> {
                                DialogHelper.showBigPrompt(
                                    this@TextChatActivity,
                                    "温馨提示",
                                    null,
                                    errorMsg+"\n",
                                    "关闭",
                                    null,
                                    "申请",
                                    ProfileClickAction(this@TextChatActivity),
                                    false
                                )
                            }
                            else -> {
                                ToastUtils.showShortToast(errorMsg)
                            }
                        }
                    }

                    override fun onJsonObject(data: JsonObject) {
                        dialog.dismiss()
                        UserManager.updateDiamondBalanceFromJson(data.get("accountInfoDTO").asJsonObject)
                        // Remaining call time is only refreshed from the response while a call
                        // screen is visible.
                        if (CallService.activityVisible) {
                            UserManager.updateCommunicationFromJson(data.get("availableDuration")
                                .asJsonObject)
                        }
                        DialogHelper.dismissLoadingDialog()
                        val message = MessageBuilder.createTextMessage(
                            this@TextChatActivity.mChatUserInfo.account,
                            SessionTypeEnum.P2P,
                            "<[message_gift]> $content"
                        )
                        message.remoteExtension = mapOf(
                            "msg_type" to "msg_type_gift",
                            "gift_image" to url,
                            "gift_name" to name,
                            "gift_special" to isWishing
                        )
                        this@TextChatActivity.sendMessage(
                            message,
                            isNotification = true,
                            isNonAudit = true
                        )

                        if ((diamond.toLongOrNull() ?: 0L) >= 10000L) {
                            RxTimers.startCountdown(500L,
                                unit = TimeUnit.MILLISECONDS,
                                onFinish = GiftTipAction(this@TextChatActivity)
                            )
                        }
                        AnalyticsUtil.logEvent(
                            AnalyticsEvent.SendGiftSuccess,
                            diamond
                        )
                    }
                })
            }
        }
    }

    /** 发送消息 */
    fun sendMessage(
        message: IMMessage,
        isResend: Boolean = false,
        isGiftAsHint: Boolean = false,
        isNotification: Boolean,
        isNonAudit: Boolean,
        isNonSettle: Boolean = false
    ) {
        // Single path for sending. Ordinary messages outside customer-service mode first pass the
        // blacklist check and, unless isNonSettle is set, need a word allowance (wordFlag 0 with
        // no words left prompts a top-up). On success, ordinary messages update the last-message
        // text and, unless isNonSettle is set, add one to the charge count. Notifications instead
        // open a call or play a gift, depending on their tag.
        if (!isNotification && !this.customerServiceMode) {
            if (isBlockedByFriend()) {
                return
            }

            val communicationValue = UserManager.getAvailableCommunication()
            if (communicationValue.wordFlag == 0 && communicationValue.wordAvailable <= 0L &&
                !isNonSettle
            ) {
                DialogHelper.showSmallChooseDialog(
                    this,
                    "已无钻石来发送消息，请先充值",
                    "去充值",
                    {
                        DialogHelper.showTopUpDialog(
                            this@TextChatActivity,
                            "开始充值",
                            UserManager.getDiamondBalanceText(),
                            LoadingStartCallback(this@TextChatActivity)
                        )
                    },
                    "稍后再说"
                )
                return
            }
        }
        // A null content, as on image and audio messages, becomes an empty string, so none of the
        // tag checks below match.
        val text = message.content ?: ""

        LogUtils.debug("textMessage = $text | isNotification = $isNotification | isNonAudit = $isNonAudit | isNonSettle = $isNonSettle")
        UserManager.sendIMMessage(
            message,
            false,
            isNonAudit || this.customerServiceMode,
            AddMessageAction(
                text,
                this,
                isGiftAsHint
            ),
            onSuccess = succeed@{
                if (!customerServiceMode) {
                    if (!isNotification) {
                        UserManager.saveLastMessage(message.sessionId, text)
                        if (isNonSettle) {
                            return@succeed
                        }
                        // Each chargeable send adds 1 to the peer's charge count, which
                        // chargeMessage later sends to the server. The blacklist state is reloaded
                        // after every such send.
                        MessageService.addProfit(mChatUserInfo.account, 1)
                        loadBlackRelation()
                    } else {
                        if (text.startsWith("<[call_start]>")) {
                            DialogHelper.dismissLoadingDialog()
                            // Parts after splitting on spaces: [1] is the CallType name, [2] the
                            // channel, [3] the token. Note that startCallWithTransition receives
                            // the token before the channel.
                            val info = text.split(" ")
                            CallActivity.startCallWithTransition(
                                this,
                                mChatUserInfo,
                                CallActivity.CallType.valueOf(info[1]),
                                info[3],
                                info[2],
                                if (UserManager.getUserInfoOrLoad()?.sex == "M") {
                                    CallActivity.CallSource.RECOMMEND
                                } else {
                                    CallActivity.CallSource.HARASS
                                }
                            )
                        }
                        if (text.startsWith("<[message_gift]>")) {
                            val info = text.split(" ")
                            animationQueue.add(URL(info[1]))
                            playGuardAnimation()
                        }
                    }
                }
            },
            onFail = DeleteMessageAction(isGiftAsHint, isResend, this, message)
        )
    }

    /**
     * Ends a held recording and sends it as voice. Recordings under one second are discarded with
     * a toast. The positional arguments mean isResend false, isGiftAsHint true, isNotification
     * false and isNonAudit false, with isNonSettle true when tv_chat_tip is hidden.
     */
    private fun stopRecordAndSend() {
        iv_guardian.visibility = View.VISIBLE
        stopRecord()
        if (mRecordSeconds < 1) {
            ToastUtils.showShortToast("语音消息时长过短，无法发送")
            return
        }
        if (checkMessageLimit()) {
            return
        }
        val message = MessageBuilder.createAudioMessage(
            mChatUserInfo.account,
            SessionTypeEnum.P2P,
            mMediaFile,
            mRecordSeconds.toLong() * 1000
        )
        sendMessage(message, false, true, false, false, tv_chat_tip.visibility == View.GONE)
    }

    /**
     * 上报已发送的消息数并扣费，失败时恢复本地计数
     */
    private fun chargeMessage(callback: ((UserAvailableCommunication) -> Unit)? = null) {
        // Takes the peer's pending message count and start time, and removes that count locally
        // before the request goes out. If there is no API service, or the request fails with any
        // code except 30001037, the count is added back. For example, 4 pending: the count goes
        // down by 4, 4 is sent, and 4 returns on such a failure.
        val (count, startTime) = MessageService.getProfitEntry(mChatUserInfo.account)
        MessageService.addProfit(mChatUserInfo.account, -count)
        val observable = ApiClient.getApiService(this)?.settleMessage(JsonObject().apply {
            addProperty("availableDurationFlag", "1")
            addProperty("messageCount", count)
            addProperty("messageStartTime", startTime)
            addProperty("messageEndTime", System.currentTimeMillis())
            addProperty("puserId", mChatUserInfo.account)
        })
        if (observable == null) {
            MessageService.addProfit(mChatUserInfo.account, count)
            return
        }
        observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onJsonObject(data: JsonObject) {
                val payDiamond = data["payDiamond"].asInt
                // Only users of sex "W" see how many diamonds were charged, and only when the
                // charge is above zero.
                if (UserManager.getUserInfoOrLoad()?.sex == "W" && payDiamond > 0) {
                    ToastUtils.showShortToast("此消息已扣费" + data["payDiamond"].asString + "钻")
                }
                UserManager.updateDiamondBalanceFromJson(data["accountInfoDTO"].asJsonObject)
                val userCommunication =
                    Gson().fromJson(data["availableDuration"], UserAvailableCommunication::class.java)
                UserManager.setAvailableCommunication(userCommunication)
                // The callback runs only after a successful settlement. Callers such as startCall
                // and the gift dialog then continue with the fresh availability. On failure it is
                // never called.
                callback?.invoke(userCommunication)
            }

            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                if (errorCode == "30001037") {
                    // For this code the counted messages are not restored, and the word allowance
                    // is set to zero.
                    UserManager.getAvailableCommunication().wordAvailable = 0L
                } else {
                    MessageService.addProfit(mChatUserInfo.account, count)
                }
                ToastUtils.showShortToast(errorMsg)
            }
        })
    }

    /**
     * Shows the gift player and starts the decoded animation. onFinished hides it again and plays
     * the next queued one.
     */
    private fun playGiftAnimation(entity: SVGAVideoEntity) {
        svga_gift.visibility = View.VISIBLE
        svga_gift.setImageDrawable(SVGADrawable(entity))
        svga_gift.startAnimation()
    }

    /**
     * Starts a microphone recording to a new file, as MPEG-4 container with AAC audio and a 120 s
     * cap, and starts a 120-tick countdown. If the recorder fails to start, it is released and a
     * prompt shown, and no timer starts, so the screen stays idle. A recording that reaches the
     * full 120 s is sent automatically, unless checkMessageLimit stops it.
     */
    private fun startRecord(event: MotionEvent) {
        if (mRecordTimer != null) {
            return
        }
        iv_guardian.visibility = View.GONE
        tv_press_to_talk.text = "松开发送,向上滑动取消发送"
        iv_recorder.setImageResource(R.mipmap.icon_recorder_press)
        try {
            // The Context constructor of MediaRecorder exists from Android 12 (S). Earlier
            // versions use the no-argument constructor.
            val recorder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                MediaRecorder()
            } else {
                MediaRecorder(this)
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setMaxDuration(120000)
            mMediaFile = FileUtils.getExternalDcimFile("prepare_send_audio_" + System.currentTimeMillis() + ".mp3")
            recorder.setOutputFile(mMediaFile.absolutePath)
            mediaRecorder = recorder
            recorder.prepare()
            mediaRecorder?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            DialogHelper.showSmallPrompt(this, "麦克风启用失败，请检查设备状态", "明白")
            return
        }
        val waveText = SpannableStringBuilder()
        // The wave text is a row of bars. On each tick, the first (seconds + 1) / 2 characters get
        // the major text color, capped at the text length. For example, at 10 s the first 5
        // characters are colored.
        waveText.append(" | | | | | | | | | | | | | | | | | | | | | | | | | | | | | | ")
        // 最长录制 120 秒，每秒刷新一次时长和音量条
        mRecordTimer = RxTimers.startCountdown(
            120L,
            1L,
            onStart = {
                tv_record_wave.text = waveText
            },
            onTick = { tick: Long ->
                mRecordSeconds = (120 - tick).toInt()
                val minutes = mRecordSeconds / 60
                val seconds = mRecordSeconds % 60
                tv_record_time.text = StringBuilder()
                    .append(if (minutes < 10) "0$minutes" else minutes)
                    .append(':')
                    .append(if (seconds < 10) "0$seconds" else seconds)
                    .toString()
                tv_record_time_small.text = tv_record_time.text
                val endIndex = (mRecordSeconds + 1) / 2
                LogUtils.error("endIndex = $endIndex")
                waveText.setSpan(
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_major, null)),
                    0,
                    if (endIndex >= waveText.length) waveText.length else endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_record_wave.text = waveText
            },
            onFinish = {
                stopRecord()
                if (!checkMessageLimit()) {
                    val message = MessageBuilder.createAudioMessage(
                        mChatUserInfo.account,
                        SessionTypeEnum.P2P,
                        mMediaFile,
                        120 * 1000L
                    )
                    sendMessage(message, false, true, false, false, tv_chat_tip.visibility == View.GONE)
                }
            }
        )
        // recordStartY is taken from this press. Upward travel in later move events is measured
        // from here.
        ll_recording.visibility = View.INVISIBLE
        tv_recording_state.text = "录制中"
        recordStartY = event.y
    }

    /**
     * Resets the recording UI and releases the recorder. stop() is wrapped in a try because
     * MediaRecorder throws when stopped before it captured data, for example on a very short
     * press. The recorder is nulled either way.
     */
    private fun stopRecord() {
        mRecordTimer?.dispose()
        mRecordTimer = null
        ll_recording.visibility = View.GONE
        tv_press_to_talk.text = "按住说话"
        tv_record_time_small.text = "00:00"
        iv_recorder.setImageResource(R.mipmap.icon_recorder)
        try {
            mediaRecorder?.stop()
            mediaRecorder?.reset()
            mediaRecorder?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaRecorder = null
    }

    private fun openImagePicker() {
        // Limits the picker to one image. The result comes back under textMode.
        ImagePickerActivity.start(this, 1, ImagePickerActivity.Type.IMAGE, textMode)
    }

    /**
     * 软键盘弹出/收起时切换输入栏和守护入口的显示，并滚动到最新消息
     */
    private fun onChatLayoutChanged() {
        // Runs on every layout pass but only acts when the keyboard state changed. When the
        // keyboard opens, the input bar, guardian entry and guard panel are hidden. When it
        // closes, they return, and the guard panel only comes back if mShowGuardian is set. The
        // check is repeated inside the lock, so only one caller applies each change.
        if (ViewUtils.isKeyboardShown(this) == mKeyboardShown) {
            return
        }
        synchronized(this) {
            if (ViewUtils.isKeyboardShown(this) != mKeyboardShown) {
                if (!mKeyboardShown) {
                    mKeyboardShown = true
                    ll_input_bar.visibility = View.GONE
                    iv_guardian.visibility = View.GONE
                    ll_guard.visibility = View.GONE
                } else {
                    mKeyboardShown = false
                    ll_input_bar.visibility = View.VISIBLE
                    iv_guardian.visibility = View.VISIBLE
                    if (mShowGuardian) {
                        ll_guard.visibility = View.VISIBLE
                    }
                }
                iv_guardian.isVisible = !(mShowGuardian || ViewUtils.isKeyboardShown(this))
                // Posting waits until the new layout is applied, so the scroll targets the final
                // size of the list.
                rv_message.post {
                    rv_message.smoothScrollToPosition(mTextChatAdapter.itemCount)
                }
            }
        }
    }

    /**
     * Fetches the remaining call and message allowance for this peer and stores it in UserManager.
     * With a call type it then continues into requestCall. With null it only updates the allowance
     * and closes the loading dialog. If no API service is available, nothing happens.
     */
    fun checkCommunication(callType: CallActivity.CallType?) {
        val observable = ApiClient.getApiService(this)?.getAvailableDuration(JsonObject().apply {
            addProperty("puserId", mChatUserInfo.account)
        })
        if (observable != null) {
            observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    UserManager.updateDiamondBalanceFromJson(data["accountInfoDTO"].asJsonObject)
                    if (callType == null) {
                        DialogHelper.dismissLoadingDialog()
                        UserManager.setAvailableCommunication(
                            Gson().fromJson(data["data"], UserAvailableCommunication::class.java)
                        )
                    } else {
                        val userCommunication =
                            Gson().fromJson(data["data"], UserAvailableCommunication::class.java)
                        UserManager.setAvailableCommunication(userCommunication)
                        requestCall(callType, userCommunication)
                    }
                }
            })
        }
    }

    /**
     * 查询与对方的拉黑关系，请求失败时 1 秒后重试
     */
    private fun loadBlackRelation() {
        // Reads the blacklist relation with the peer into blockCount, which replaces any local
        // changes made from notices or menu actions. Both a failure and a missing service retry
        // after a one-unit countdown, and the retries go on until a response arrives.
        val observable = ApiClient.getApiService(this, false)?.queryBlackRelation(JsonObject().apply {
            addProperty("blackUserId", mChatUserInfo.account)
        })
        if (observable != null) {
            observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    mBlackRelationRetry = RxTimers.startCountdown(1L, onFinish = {
                        loadBlackRelation()
                    })
                }

                override fun onJsonObject(data: JsonObject) {
                    blockCount = data["blackRelation"].asInt
                }
            })
        } else {
            mBlackRelationRetry = RxTimers.startCountdown(1L, onFinish = {
                loadBlackRelation()
            })
        }
    }

    /** False during the short countdown that follows a phrase tap, true once it has ended. */
    var isSending = false

    companion object Companion {
        /**
         * Sets an instance's isSending flag from code that only holds the activity reference.
         */
        fun setSending(activity: TextChatActivity, sending: Boolean) {
            activity.isSending = sending
        }

        /** The black-relation query again (its retry timer). */
        fun runChatAction(activity: TextChatActivity) = activity.loadBlackRelation()

        /** The guard-info query again (its retry timer). */
        fun refreshChatState(activity: TextChatActivity) = activity.requestGuardInfo()

        /**
         * These tags are matched with startsWith and equality across this class. Several checks
         * use literal copies of the same text instead of these constants, so a tag change must
         * update both.
         */
        const val FRIEND_REQUEST_TAG = "<[friend_request]>"
        const val FRIEND_AGREED_TAG = "<[friend_agreed]>"
        const val FRIEND_REFUSED_TAG = "<[friend_refused]>"
        const val CALL_START_TAG = "<[call_start]>"
        const val CALL_REFUSE_TAG = "<[call_refuse]>"
        const val CALL_BUSY_TAG = "<[call_busyness]>"
        const val CALL_SWITCH_TAG = "<[call_switch]>"
        const val CALL_VOICE_END_TAG = "<[call_voice_end]>"
        const val CALL_VIDEO_END_TAG = "<[call_video_end]>"

        /** 守护邀请指令标签 */
        const val GUARD_INVITE_TAG = "<[guard_invite]>"
        const val GUARD_CONDUCT_TAG = "<[guard_conduct]>"
        const val MESSAGE_GIFT_TAG = "<[message_gift]>"
        /**
         * "info" is also the key initView reads the NimUserInfo from; the start helpers write it
         * as a literal.
         */
        const val INFO_TYPE = "info"
        private const val BACK_MAIN_KEY = "back_main"
        private const val CUSTOMER_SERVICE_KEY = "customer_service"
        private const val CHANNEL_NAME_KEY = "channel_name"

        /**
         * Loads the peer's user data first, then opens the chat. back_main comes from a
         * LiveHostView's shouldBackMain, or from the calling activity's own "back_main" extra, and
         * falls back to the backMain argument. The slide transition is only applied when the
         * context is an Activity.
         */
        fun startChatFromContext(activity: Context, userInfo: NimUserInfo, linkCustomer: Boolean = false, backMain: Boolean = true) {
            UserManager.fetchUserInfoThen(userInfo.account) {
                var isBackMain = backMain
                if (activity is LiveHostView) {
                    isBackMain = activity.shouldBackMain()
                } else if (activity is Activity) {
                    activity.intent?.getBooleanExtra("back_main", isBackMain)?.let { isBackMain = it }
                }
                Intent(activity, TextChatActivity::class.java).apply {
                    putExtra("info", userInfo)
                    putExtra(CUSTOMER_SERVICE_KEY, linkCustomer)
                    putExtra("back_main", isBackMain)
                }.also {
                    activity.startActivity(it)
                    if (activity is Activity) {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
                    }
                }
            }
        }

        /**
         * Opens the chat from a Service after loading the peer's user data. FLAG_ACTIVITY_NEW_TASK
         * is required when starting an activity from outside an activity context. A non-empty
         * channelName opens the evaluation dialog in initListener.
         */
        fun startChatFromService(
            service: Service, userInfo: NimUserInfo, channelName: String = "", backMain: Boolean = true
        ) {
            UserManager.fetchUserInfoThen(userInfo.account) {
                val chatIntent = Intent(service, TextChatActivity::class.java).apply {
                    putExtra("info", userInfo)
                    putExtra("channel_name", channelName)
                    putExtra("back_main", backMain)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                service.startActivity(chatIntent)
            }
        }

        // Consumes long clicks on the web view.
        private fun onWebViewLongClick(v: View): Boolean {
            return true
        }

        /**
         * Account of the chat currently open, or "" when none is. Readable anywhere, written only
         * here.
         */
        // 为空时忽略异步回调的结果
        var currentChatAccount: String = ""
            private set

        private fun scrollToBottom(activity: TextChatActivity) {
            activity.findViewById<RecyclerView>(R.id.rv_message).smoothScrollToPosition(activity.mTextChatAdapter.itemCount)
        }

        /**
         * Video call entry. Checks run in this order: real-name/phone requirement, then camera and
         * audio permissions, then whether calls are allowed, then the microphone. If permissions
         * are still being requested, the grant arrives in onRequestPermissionsResult, which calls
         * startCall directly and skips the later checks.
         */
        private fun onVideoCallClick(activity: TextChatActivity, view: View) {
            AnalyticsUtil.logEvent(AnalyticsEvent.CkCallVideo)
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            if (!PermissionUtils.checkAndRequestPermissions(
                    activity,
                    activity.videoCallRequestCode,
                    "视频通话需要取得录音、摄像头权限才能进行",
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO"
                )
            ) {
                return
            }
            if (!CallManager.isCallAllowed()) return
            if (PermissionUtils.isMicrophoneUnavailable()) {
                DialogHelper.showSmallPrompt(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
            } else {
                activity.startCall(CallActivity.CallType.VIDEO)
            }
        }

        /**
         * Closes the image preview and its action row together.
         */
        private fun onCloseExtraPanelClick(activity: TextChatActivity, view: View) {
            activity.findViewById<ImageView>(R.id.iv_preview_image).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ll_send_state).visibility = View.GONE
        }

        private fun onRetryClick(activity: TextChatActivity, view: View) {
            activity.downloadOriginalImage()
        }

        /**
         * Sends the text typed in R.id.p5. Empty and whitespace-only input get separate toasts.
         * isLoading throttles sends to one per second. The input is cleared only when
         * checkMessageLimit allows the send. isNonSettle follows R.id.L7's visibility.
         */
        private fun onSendTextClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            val text = activity.findViewById<EditText>(R.id.p5).text.toString()
            if (text.isEmpty()) {
                ToastUtils.showShortToast("请先输入要发送的文本")
                return
            }
            if (text.isBlank()) {
                ToastUtils.showShortToast("请不要发送空白文本")
                return
            }
            if (!activity.isLoading) {
                RxTimers.startCountdown(
                    1L,
                    onStart = { activity.isLoading = true },
                    onFinish = { activity.isLoading = false }
                )
                if (!activity.checkMessageLimit()) {
                    activity.sendMessage(
                        MessageBuilder.createTextMessage(activity.mChatUserInfo.account, SessionTypeEnum.P2P, text),
                        isNotification = false, isNonAudit = false, isNonSettle = activity.findViewById<TextView>(R.id.L7).visibility == View.GONE
                    )
                    activity.findViewById<EditText>(R.id.p5).setText("")
                }
            }
        }

        private fun onTouchInputAction(activity: TextChatActivity, view: View, event: MotionEvent): Boolean {
            // performClick is called so accessibility services still see a click. The return value
            // of onRecordTouch decides whether the touch is consumed.
            view.performClick()
            return activity.onRecordTouch(event)
        }

        /**
         * Offers camera or album. Each option runs at once when its permissions are already held.
         * Otherwise the request code brings the grant back to takePhoto or openImagePicker through
         * onRequestPermissionsResult.
         */
        private fun onMediaButtonClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity) || activity.checkMessageLimit()) return
            val onSelected: (String) -> Unit = { item ->
                if (item == "拍照") {
                    if (PermissionUtils.checkAndRequestPermissions(
                            activity,
                            activity.requestCodeCamera,
                            "直接通过拍照来发送图片需要取得摄像头权限才能进行",
                            "android.permission.CAMERA"
                        )
                    ) {
                        activity.takePhoto()
                    }
                } else if (item == "从手机相册中选择") {
                    // maxTextLength holds the album request code, textMode; it is not a length.
                    val maxTextLength = activity.textMode
                    val tabTitles = activity.tabTitles
                    if (PermissionUtils.checkAndRequestPermissions(
                            activity,
                            maxTextLength,
                            "从相册中选择图片来发送需要取得存储权限才能进行",
                            *tabTitles
                        )
                    ) {
                        activity.openImagePicker()
                    }
                }
            }
            DialogHelper.showCardListDialogWithDefaults(activity, arrayListOf("拍照", "从手机相册中选择"), callback = onSelected)
        }

        private fun onGiftButtonClick(activity: TextChatActivity, view: View) {
            // Called by the gift dialog with the chosen gift. Any pending message charge is
            // settled first and the gift is sent from that callback. Without pending charges the
            // gift is sent directly. animationUrl is passed as sendGift's content and price as its
            // diamond amount.
            val messageSender = { id: String?, imageUrl: String?, animationUrl: String?, name: String?, price: String?, dialog: AlertDialog, _: ViewGroup?, isDiamond: Boolean ->
                if (MessageService.getProfitCount(activity.mChatUserInfo.account) > 0) {
                    activity.chargeMessage(
                        {
                            activity.sendGift(id!!, imageUrl!!, animationUrl!!, name!!, price!!, dialog, isDiamond)
                        }
                    )
                } else {
                    activity.sendGift(id!!, imageUrl!!, animationUrl!!, name!!, price!!, dialog, isDiamond)
                }
            }
            activity.dialog = DialogHelper.createGiftDialog(activity, UserManager.getDiamondBalanceText(), null, messageSender)
        }

        /**
         * Voice call entry, with the same order of checks as the video call but only audio
         * permission. The permission request uses pictureMode, and its grant starts a voice call
         * from onRequestPermissionsResult.
         */
        private fun onVoiceCallClick(activity: TextChatActivity, view: View) {
            AnalyticsUtil.logEvent(AnalyticsEvent.CkCallAudio)
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            if (!PermissionUtils.checkAndRequestPermissions(
                    activity,
                    activity.pictureMode,
                    "语音通话需要取得录音权限才能进行",
                    "android.permission.RECORD_AUDIO"
                )
            ) {
                return
            }
            if (!CallManager.isCallAllowed()) return
            if (PermissionUtils.isMicrophoneUnavailable()) {
                DialogHelper.showSmallPrompt(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
            } else {
                activity.startCall(CallActivity.CallType.VOICE)
            }
        }

        private fun onVoiceButtonClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            // Toggle: isRecordingVisible false means the recording panel is hidden. It opens only
            // after permission is granted and the microphone is free; otherwise it closes.
            if (!activity.isRecordingVisible) {
                if (PermissionUtils.checkAndRequestPermissions(
                        activity,
                        activity.phraseMode,
                        "发送语音消息需要取得录音权限才能进行",
                        "android.permission.RECORD_AUDIO"
                    )
                ) {
                    if (PermissionUtils.isMicrophoneUnavailable()) {
                        DialogHelper.showSmallPrompt(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
                    } else {
                        activity.setRecordingVisible(true)
                    }
                }
            } else {
                activity.setRecordingVisible(false)
            }
        }

        /**
         * Loads the guard page when the WebView has never loaded a URL or the last load failed.
         * The page then appears from onPageFinished. Otherwise the current guard data is pushed
         * again and the already-loaded page is shown.
         */
        private fun onWebViewClick(activity: TextChatActivity, view: View) {
            val webView = activity.findViewById<WebView>(R.id.wv_view)
            if (webView.url == null || activity.isRecordCancelled) {
                DialogHelper.showLoadingDialog(activity, "加载中...", true)
                activity.findViewById<WebView>(R.id.wv_view).loadUrl(BankLogos.getGuardUrl())
            } else {
                GuardJsBridge.returnGuardInfo(activity.findViewById(R.id.wv_view), activity.communicationInfo, activity.guardInfo)
                activity.findViewById<WebView>(R.id.wv_view).visibility = View.VISIBLE
            }
        }

        /**
         * Any drag on the message list hides the keyboard and closes the recording panel.
         * Returning false lets the list still scroll.
         */
        private fun onTouchHideInput(activity: TextChatActivity, view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_MOVE) {
                ViewUtils.hideKeyboard(activity)
                activity.setRecordingVisible(false)
            }
            return false
        }

        /**
         * The chat menu. Customer-service chats only offer clearing history. Other chats show the
         * block card, where isForceShow is true when this user has blocked the peer (blockCount 1
         * or 3).
         */
        private fun onClearHistoryClick(activity: TextChatActivity, view: View) {
            val optionList = arrayListOf("清空聊天记录")
            val onSelected: (String) -> Unit = { type ->
                if (type == "清空聊天记录") activity.showClearHistoryDialog()
            }
            if (activity.customerServiceMode) {
                DialogHelper.showCardListDialogWithDefaults( activity, optionList, callback = onSelected)
            } else {
                val isForceShow = activity.blockCount == 1 || activity.blockCount == 3
                DialogHelper.showCallCardAndBlock(
                    activity,
                    activity.mChatUserInfo.account,
                    isForceShow,
                    blackListCallback = {
                        activity.blockCount = if (isForceShow) {
                            activity.blockCount - 1
                        } else {
                            activity.blockCount + 1
                        }
                    },
                    userRemark = UserManager.getRemark(activity.mChatUserInfo.account) ?: "",
                    remarkCallback = {},
                    supplyCards = optionList,
                    supplyItemClick = onSelected
                )
            }
        }
    }
}
