package com.stone.destiny.activity.communicate

import app.adapter.PhraseListAdapter
import android.Manifest
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import callback.RequestCallbackAdapter
import com.google.gson.JsonObject
import com.brideno.common.ui.activity.ActivityStack
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.adapter.ChatMessageAdapter.LoadState
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import session.ChatSession
import com.stone.destiny.utils.RxBus
import app.support.RxTimers
import toast.ToastUtils
import java.io.File
import java.net.URL

class TextChatActivity : BaseActivity() {
    private val requestCodeCamera = 1
    private val textMode = 2
    private val phraseMode = 3
    private val pictureMode = 4
    private val videoCallRequestCode = 5
    /**
     * 2,592,000 s / 86,400 = 30 days.
     */
    private val historyWindowSeconds = 2592000L
    private val fMessageData = ArrayList<IMMessage>()
    private lateinit var cameraFileUri: Uri
    private lateinit var mediaFile: File
    private var mediaRecorder: MediaRecorder? = null
    private var recordStartY = 0f
    private lateinit var mChatUserInfo: NimUserInfo
    private var channelName: String? = ""
    private var guardInfo: JsonObject? = null
    private var myGuardInfo: JsonObject? = null
    private var historyLoadTask: ChatSession? = null
    private var chargeDisposable: ChatSession? = null
    private var callDisposable: ChatSession? = null
    private var isLoading = false
    private var maxUnreadRatio = 0f
    private var blockCount = 0
    private var hasGuardian = false
    private var isOnline = true
    private var hasNewMessage = false
    private var guardDayCount = 0
    private var messageOffset = 0

    private var guardWatchTask: ChatSession? = null
    private var customerServiceMode = false

    private var isAudioMode = false
    private lateinit var mTextChatAdapter: ChatMessageAdapter
    private var isBlocked = false
    private var isFriendPending = false
    private lateinit var blacklistRequest: ChatSession
    private lateinit var mPhraseAdapter: PhraseListAdapter
    private var chatLocked = false
    private var isRecordCancelled = false
    private var isAnimationEnabled = true
    /**
     * From API 33 on, image access needs READ_MEDIA_IMAGES instead of the storage permissions.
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
    private var lastItemIndex = -1
    private var isMessageLoading = false
    private val pendingUrls = ArrayDeque<URL>()
    private val abortableFutures = HashMap<String, AbortableFuture<Void>>()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        onLayoutChanged()
    }

    private var dialog: AlertDialog? = null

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
                findViewById<RecyclerView>(R.id.message_list).smoothScrollToPosition(mTextChatAdapter.itemCount)
                if (message.content != FRIEND_AGREED_TAG && message.content != FRIEND_REFUSED_TAG) {
                    // Refreshes the second-to-last adapter position, the item that was last before
                    // this add.
                    mTextChatAdapter.notifyItemChanged(mTextChatAdapter.itemCount - 2)
                } else {
                    // Friend agreed or refused messages refresh the last 20 positions instead of
                    // one.
                    mTextChatAdapter.notifyItemRangeChanged(mTextChatAdapter.itemCount - 20, 20)
                }
                // A message with no content is still listed, but guard processing is skipped.
                val content = message.content ?: continue
                if (content.startsWith(GUARD_CONDUCT_TAG) && message.fromAccount == mChatUserInfo.account) {
                    val remoteExtension = message.remoteExtension ?: continue
                    // guard_day must be an Int. A missing key or any other type makes this cast
                    // throw.
                    val guardDay = remoteExtension["guard_day"] as Int
                    val info = guardInfo
                    if (info != null) {
                        // Adds the new days to the running total. Without earlier info, a fresh
                        // object starts with guardDay 0.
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

    private val friendChangedObserver = Observer<FriendChangedNotify> { notify ->
        if (notify.deletedFriends.contains(mChatUserInfo.account)) {
            findViewById<TextView>(R.id.not_friend_tip).visibility = View.VISIBLE
        }
    }

    private fun requestGuardInfo() {
        val userCardRequest = ApiClient.getApiService(this, false)?.getUserCard(JsonObject().apply {
            this.addProperty("guardUserId", mChatUserInfo.account)
        })
        if (userCardRequest != null) {
            userCardRequest.subscribeObserverWithActivity(
                this@TextChatActivity, object : NetworkObserver(this@TextChatActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // If the guard request fails, refreshChatState is polled at an interval of
                        // 1 instead.
                        chargeDisposable = RxTimers.interval(1) {
                            refreshChatState()
                        }
                    }

                    override fun onJsonObject(data: JsonObject) {
                        // An empty currentChatAccount means the chat was left, so late results are
                        // dropped.
                        if (currentChatAccount == "")
                            return
                        // 加载信息
                        guardInfo = if (data.get("youGuardI").isJsonNull) null else data.get("youGuardI").asJsonObject
                        myGuardInfo = if (data.get("iGuardYou").isJsonNull) null else data.get("iGuardYou").asJsonObject
                    }
                })
        } else {
            // Without an API service, the same polling is used as on request failure.
            chargeDisposable = RxTimers.interval(1) {
                refreshChatState()
            }
        }
    }

    /**
     * 进入聊天界面以后
     * 先加载最后一条消息，再加载此条消息之前的消息
     **/
    private fun loadHistoryFrom(anchor: IMMessage) {
        LogUtils.error("anchor.uuid = ${anchor.uuid}")
        // channelName holds the uuid of the last anchor already pulled from the server. Seeing it
        // again means the remote history is exhausted.
        if (anchor.uuid == channelName) {
            // 消息已经加载到第一条，不需要继续查询
            mTextChatAdapter.setLoadState(LoadState.NULL)
        } else {
            // Window is 30 days: 2,592,000 s × 1000 = 2,592,000,000 ms before the anchor. The Long
            // factor keeps this out of Int range, where it would overflow.
            val endTime = anchor.time - 1000 * historyWindowSeconds

            NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                anchor, endTime, 100, QueryDirectionEnum.QUERY_OLD,
                arrayOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.audio, MsgTypeEnum.custom),
                true, UserManager.isPersistClear()
            ).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                    // Late callbacks after leaving the chat are ignored.
                    if (currentChatAccount.isEmpty())
                        return
                    if (result.isNullOrEmpty()) {
                        mTextChatAdapter.setLoadState(LoadState.NULL)
                    } else {
                        channelName = anchor.uuid
                        // After a successful pull, the local query restarts from the session's
                        // last message. It is used as the seed only when nothing is listed yet.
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
        // Queries local messages older than fMessageData[0], so the list must be non-empty here.
        NIMClient.getService(MsgService::class.java).queryMessageListEx(
            fMessageData[0], QueryDirectionEnum.QUERY_OLD, 50, true
        ).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                // Late callbacks after leaving the chat are ignored.
                if (currentChatAccount.isEmpty())
                    return

                // The local store is exhausted, so fall back to a server pull from the oldest
                // message held.
                if (result.isNullOrEmpty()) {
                    chatLocked = true
                    loadHistoryFrom(fMessageData[0])
                } else {
                    val (allMessages, lastNewMessageIndex) = filterMessages(ArrayList(result))
                    if (allMessages.isEmpty()) {
                        chatLocked = true
                        mTextChatAdapter.setLoadState(LoadState.NULL) // 阻止接口重复请求
                    } else {
                        // A size of 0 or 1 means only the seed message is present, so this is the
                        // first fill.
                        val isFirstInitialization = fMessageData.size <= 1                      // 是否是第一次初始化
                        // Older messages are prepended, which keeps the list ordered oldest first.
                        fMessageData.addAll(0, allMessages)                                     // 前面加载历史消息
                        applyUnreadCount(lastNewMessageIndex)
                        // A page shorter than the limit of 50 means local history ran out, so
                        // continue from the server.
                        if (result.size < 50) {
                            chatLocked = true
                            loadHistoryFrom(fMessageData[0])                // 继续查询更久远的消息
                        }
                        if (isFirstInitialization) {
                            findViewById<RecyclerView>(R.id.message_list).smoothScrollToPosition(mTextChatAdapter.itemCount)
                        } else {
                            // Jumps to the boundary between the old and new rows instead of the
                            // bottom.
                            findViewById<RecyclerView>(R.id.message_list).scrollToPosition(lastNewMessageIndex)
                        }
                    }
                }

            }
        })
    }

    private fun loadPhrases() {
        UserManager.fetchPhraseAndPictureInfo(
            this@TextChatActivity,
            true,
            false,
            { writeNotes, _, _ ->
                                mPhraseAdapter.replaceItems(writeNotes)
                                // Marks loading as true only when at least one phrase came back.
                                // On failure it is reset to false.
                                isLoading = writeNotes.size > 0
                                refreshAdapterVisibility()
                            },
            { _, _ ->
                                isLoading = false
                                refreshAdapterVisibility()
                            },
        )
    }

    private fun onBackClicked(view: View) {
        RxBus.observe(this)

        // When online, return to the main screen. Otherwise close every open TextChatActivity.
        if (isOnline) {
            MainActivity.LAUNCHER.start(this)
        } else {
            ActivityStack.finishActivitiesOf(TextChatActivity::class.java)
        }
    }

    private fun onAddFriendClicked(view: View) {
        // Nothing is sent when either check blocks the request.
        if (isBlockedByFriend()) {
            return
        }
        if (checkMessageLimit()) {
            return
        }


        // On success, a FRIEND_REQUEST_TAG text is sent into the chat with msg_type set to
        // msg_type_friend.
        NIMClient.getService(FriendService::class.java)
            .addFriend(AddFriendData(mChatUserInfo.account, VerifyType.VERIFY_REQUEST)).setCallback(object : RequestCallbackAdapter<Void?>() {
                override fun onSuccess(data: Void?) {
                    val message = MessageBuilder.createTextMessage(mChatUserInfo.account, SessionTypeEnum.P2P, FRIEND_REQUEST_TAG).apply {
                        remoteExtension = mapOf(
                            "msg_type" to "msg_type_friend"
                        )
                    }
                    sendMessage(message, isLocalMessage = true, increaseUnreadCount = true, isSystemGreeting = true)
                }

                override fun onException(exception: Throwable?) {
                    ToastUtils.show("发送好友申请失败，请稍后再试")
                }
            })
    }

    companion object Companion {
        /**
         * Message contents are compared exactly against these markers to detect system events.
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
        const val GUARD_INVITE_TAG = "<[guard_invite]>"
        const val GUARD_CONDUCT_TAG = "<[guard_conduct]>"
        const val MESSAGE_GIFT_TAG = "<[message_gift]>"

        const val INFO_TYPE = "info"

        private const val BACK_MAIN_KEY = "back_main"
        private const val CUSTOMER_SERVICE_KEY = "customer_service"
        private const val CHANNEL_NAME_KEY = "channel_name"

        // 为空时忽略异步回调的结果
        var currentChatAccount = ""
    }
}
