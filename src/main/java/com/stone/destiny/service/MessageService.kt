/*
 * An Android background service that keeps the NIM SDK observers for online status, presence
 * events, system messages, custom notifications, recent contacts, incoming messages, broadcasts
 * and revokes registered from onCreate until onDestroy. It turns what arrives into system
 * notifications, overlay windows, posts on the EventHub bus (imported as RxBus) and local
 * broadcasts with the action com.stone.destiny.SystemMessage. An incoming call goes through
 * startCallRequest, which starts a countdown kept in callTimeoutSubscriber and then shows the
 * ringing notification. While that field is non-null, message popups are suppressed and further
 * call requests are answered with a busy message, until closeCallNotification(true) clears it. The
 * service also listens on the bus for call events, call results and clear commands, and some call
 * results it posts come back through that same subscription to be sent as chat messages.
 */
package com.stone.destiny.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.recyclerview.widget.RecyclerView
import app.api.subscribeWithoutActivity
import call.CallManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.SystemMessageObserver
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.BroadcastMessage
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.SystemNoticeActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.adapter.ListMatchingAdapter as MatchingWindowAdapter
import com.stone.destiny.fragment.MessageFragment
import com.stone.destiny.network.GiftMsg
import com.stone.destiny.service.convert.MessageHandler
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.DialogHelper
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.support.ListenerHub
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.ViewUtils
import java.util.concurrent.TimeUnit

class MessageService : Service() {
    companion object {
        /**
         * Cached id of the logged-in user. Both start functions set it, and the empty string means
         * it is unset. Stopping the service does not reset it.
         */
        private var userId: String = ""

        /**
         * Running total per user id, paired with the millisecond timestamp at which the total last
         * started counting up from nothing. This is a process-wide map on the companion, so it
         * outlives any single service instance.
         */
        private val profitCounts = HashMap<String, Pair<Int, Long>>()

        /**
         * 当前用户 ID，未设置时从已登录用户信息中读取
         */
        fun getUserIdOf(): String {
            // When the cache is empty, the stored user info is read again on every call and the
            // result is not written back to userId. A missing user or a null id yields the empty
            // string.
            return if (userId == "") {
                val u = UserManager.getUserInfoOrLoad()
                u?.id ?: ""
            } else userId
        }

        /**
         * The cached id is refreshed before the service starts, so the observers compare message
         * senders against the current account.
         */
        fun startMessageService(context: Context) {
            val userInfo = UserManager.getUserInfoOrLoad()
            userId = if (userInfo != null) {
                userInfo.id ?: ""
            } else ""

            val intent = Intent(context, MessageService::class.java)
            // onStartCommand never reads the intent, so the action only labels it. If the service
            // is already running, startService does not run onCreate again.
            intent.action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
            context.startService(intent)
        }

        /**
         * Does the same as startMessageService, but takes a BaseActivity as the context.
         */
        fun startMessageServiceFromActivity(activity: BaseActivity) {
            val userInfo = UserManager.getUserInfoOrLoad()
            userId = if (userInfo != null) {
                userInfo.id ?: ""
            } else ""

            val intent = Intent(activity, MessageService::class.java)
            intent.action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
            activity.startService(intent)
        }

        /**
         * stopService leads the system to call onDestroy, which unregisters every observer and
         * removes the overlays and notifications.
         */
        fun stopMessageService(service: Service) {
            val intent = Intent(service, MessageService::class.java)
            service.stopService(intent)
        }

        fun stopMessageServiceFromActivity(activity: BaseActivity) {
            val intent = Intent(activity, MessageService::class.java)
            activity.stopService(intent)
        }

        /**
         * Example: with no entry for "7", addProfit("7", 3) stores (3, t1), and a later
         * addProfit("7", 2) stores (5, t1). The timestamp is refreshed only when the stored total
         * is 0, which can happen after addProfit(id, 0). The count is not range-checked, so
         * negative values also accumulate.
         */
        fun addProfit(profitUserId: String, count: Int) {
            val e = if (!profitCounts.containsKey(profitUserId)) {
                Pair(count, System.currentTimeMillis())
            } else {
                profitCounts[profitUserId]?.let {
                    Pair(it.first + count, if (it.first == 0) System.currentTimeMillis() else it.second)
                } ?: Pair(count, System.currentTimeMillis())
            }
            profitCounts[profitUserId] = e
        }

        /**
         * Unknown ids read as 0.
         */
        fun getProfitCount(profitUserId: String): Int {
            return if (profitCounts.containsKey(profitUserId)) {
                profitCounts[profitUserId]?.first ?: 0
            } else 0
        }

        /**
         * For an unknown id, this returns (0, current time) without storing anything, so two calls
         * can return different timestamps.
         */
        fun getProfitEntry(profitUserId: String): Pair<Int, Long> {
            return if (!profitCounts.containsKey(profitUserId)) {
                Pair(0, System.currentTimeMillis())
            } else {
                profitCounts[profitUserId]?.let {
                    Pair(it.first, it.second)
                } ?: Pair(0, System.currentTimeMillis())
            }
        }
    }

    private lateinit var notificationManager: NotificationManager
    private lateinit var windowManager: WindowManager
    private lateinit var ringtone: Ringtone
    /**
     * Set only on Android R and later. On older versions it stays null.
     */
    private var maxWindowMetrics: WindowMetrics? = null
    /**
     * The incoming-call overlay view. It is non-null exactly while that view is attached to the
     * window manager, and showCallWindow refuses to add a second one.
     */
    private var callView: View? = null
    /**
     * The countdown for the call invite that is ringing now. Being non-null acts as the "call
     * pending" flag checked by startCallRequest, jumpToCallPage, showMessagePopup and the delayed
     * block in showCallNotification.
     */
    var callTimeoutSubscriber: Disposable? = null
    /**
     * The countdown that drives the message popup. It nulls itself when it finishes, and a new
     * call request disposes it.
     */
    var popupSubscriber: Disposable? = null
    /**
     * The last duration string received with a CALL_DURATION event. It is attached to every
     * CallReturnInfo this service posts.
     */
    private var callDuration: String = ""
    /**
     * The account of the caller whose invite is ringing. It is set when the call countdown starts
     * and reset only in closeCallNotification(true), and handleCallCanceled compares against it.
     */
    var currentCallUserId: String = ""
    private var matchingView: View? = null
    /**
     * Only showMatchingWindow assigns these two. hideMatchingWindow returns early while
     * matchingView is null, so they are never read before they are set.
     */
    private lateinit var matchingAdapter: MatchingWindowAdapter
    private lateinit var matchingLayoutParams: WindowManager.LayoutParams
    private lateinit var clearWindowSubscriber: Disposable
    /**
     * Used as the PendingIntent request code for the call notification and the system notice, not
     * as a notification id.
     */
    private val callNotificationId = 1
    /**
     * The fixed notification ids are negative. Per-user notifications use the caller's or sender's
     * account parsed as an Int.
     */
    private val summaryNotificationId = -1
    private val systemNotificationId = -2
    private val noticeNotificationId = -3
    private val arrearageNotificationId = -4
    /**
     * Maps a sender's account number to the number of message notifications since its last clear.
     * The size of the map is the conversation count shown in the summary.
     */
    private val unreadCounts = HashMap<Int, Int>()
    /**
     * Accounts that were shown a call notification, so closeCallNotification and onDestroy can
     * cancel them. The same account can appear more than once, and cancelling an id twice has no
     * extra effect.
     */
    private val notifiedIds = ArrayList<Int>()
    /**
     * Receives the type and raw JSON of every custom notification whose type is recognized.
     */
    private val messageConverter = MessageHandler()

    /**
     * Statuses for which wontAutoLogin is true are handed to KickOutAction through a 1 ms
     * countdown instead of inline, and are not posted to the bus. Every other status is posted,
     * after a relogin is scheduled if shouldReLogin asks for one.
     */
    private val onlineStateObserver = object : Observer<StatusCode> {
        override fun onEvent(code: StatusCode) {
            LogUtils.error("fSelfOnlineStateObserver state = " + code.name)
            if (code.wontAutoLogin()) {
                RxTimers.startCountdown(1, 1, TimeUnit.MILLISECONDS, onFinish = KickOutAction(this@MessageService, code))
            } else {
                if (code.shouldReLogin()) refreshUserProfile()
                RxBus.getInstance().post(code)
            }
        }
    }

    private val eventObserver: Observer<List<Event>> = OnlineEventObserver

    private val systemMessageObserver: Observer<SystemMessage> = SystemMessageObserver2

    /**
     * The notification content must be a JSON object whose messageType matches a
     * SystemMessageType2 constant name. The bus post and the converter both run before any
     * per-type handling below.
     */
    private val customNotificationObserver = object : Observer<CustomNotification> {
        override fun onEvent(notification: CustomNotification) {
            LogUtils.error("fCustomObserver content = " + notification.content)
            val content = JsonParser.parseString(notification.content).asJsonObject
            // An unknown enum name ends handling here, so nothing is posted or converted for it.
            val systemMessageType = try {
                RxBus.SystemMessageType2.valueOf(content.get("messageType").asString)
            } catch (e: IllegalArgumentException) {
                LogUtils.error("自定义系统消息观察者接收到了未定义的类型枚举")
                return
            }

            RxBus.getInstance().post(RxBus.SystemMessageInfo(systemMessageType, content))
            messageConverter.onMessage(systemMessageType, notification.content)

            when (systemMessageType) {
                RxBus.SystemMessageType2.SYSTEM -> {
                    // A SYSTEM message with jumpLink "<living>" clears the local body-verification
                    // flag, and one with "<real_name>" clears real-name verification. Any other
                    // link value changes nothing.
                    if (content.has("jumpLink")) {
                        when (content.get("jumpLink").asString) {
                            "<living>" -> UserManager.setBodyVerified(false)
                            "<real_name>" -> UserManager.setRealNameVerify(false, "", "")
                        }
                    }
                    // Only a message that has expandField and the title 封号通知 takes the ban path.
                    // Every other SYSTEM message, including a 封号通知 without expandField, becomes a
                    // system notification instead.
                    if (content.has("expandField") && content.get("messageTitle").asString == "封号通知") {
                        val str = content.get("expandField").asString
                        val expandField = JsonParser.parseString(str).asJsonObject
                        val sealTime = expandField.get("sealTime").asString
                        // The ban is acted on only when neither sealTime nor startTime passes
                        // DateUtils2.isValidTime.
                        if (!DateUtils2.isValidTime(sealTime) && !DateUtils2.isValidTime(expandField.get("startTime").asString)) {
                            val intent = Intent()
                            intent.action = "com.stone.destiny.SystemMessage"
                            intent.putExtra("message_type", "sealed")
                            // The receiver gets the raw expandField JSON string as the reason.
                            intent.putExtra("reason", str)
                            sendBroadcast(intent)
                            // ResetSessionAction runs 50 ms later, after the broadcast has been
                            // sent.
                            RxTimers.startCountdown(50, unit = TimeUnit.MILLISECONDS, onFinish = ResetSessionAction(this@MessageService))
                        }
                    } else {
                        val title = content.get("messageTitle").asString
                        val message = content.get("messageText").asString
                        showSystemNotification(title, message)
                    }
                }
                // The target user comes from the nested expandField JSON. The title chooses
                // whether that user's stealth flag is set or cleared, and other titles are
                // ignored.
                RxBus.SystemMessageType2.BLOCK -> {
                    val expandField = JsonParser.parseString(content.get("expandField").asString).asJsonObject
                    val userId = expandField.get("userId").asString
                    when (content.get("messageTitle").asString) {
                        "用户隐身通知" -> UserManager.setStealthMe(userId, true)
                        "用户移除隐身通知" -> UserManager.setStealthMe(userId, false)
                    }
                }
                // Square messages are forwarded unparsed to every ListenerHub listener.
                RxBus.SystemMessageType2.SQUARE -> {
                    ListenerHub.broadcast(notification.content)
                }
                else -> {}
            }
        }
    }

    // 最近会话变化
    private val recentContactObserver: Observer<List<RecentContact>> = SessionUpdateObserver

    /**
     * Each received message starts its own contact lookup. For each one, IncomingMessageHandler
     * gets the normalized type, the text content, this service and the sender account.
     */
    private val messageObserver = object : Observer<List<IMMessage>> {
        override fun onEvent(messages: List<IMMessage>?) {
            LogUtils.error("MessageService fMessageObserver")
            // A null batch is ignored.
            if (messages == null) return

            for (msg in messages) {
                val fromUserId = msg.fromAccount
                // Custom messages are reported by attachment type. An image attachment counts as
                // image, an audio attachment as audio, and any other attachment or none at all as
                // text.
                val msgType = if (msg.msgType == MsgTypeEnum.custom) {
                    when (msg.attachment) {
                        is ImageAttachment -> MsgTypeEnum.image
                        is AudioAttachment -> MsgTypeEnum.audio
                        else -> MsgTypeEnum.text
                    }
                } else msg.msgType
                val content = msg.content
                LogUtils.error("MessageService content = $content")
                LogUtils.error("msgType = ${msg.msgType} | after = $msgType")
                LogUtils.error("fromAccount = $fromUserId | mUserId = ${getUserIdOf()}")

                // The lookup uses the session id, which for P2P sessions is the other party, while
                // the handler separately gets the sender account.
                val userIds = listOf(msg.sessionId)
                UserManager.fetchContactUsers(userIds, IncomingMessageHandler(msgType, content, this@MessageService, fromUserId))
            }
        }
    }

    /**
     * Builds the ringing notification half a second after the avatar load starts, so a cached
     * avatar has time to arrive.
     */
    private fun showCallNotification(user: NimUserInfo, callType: CallActivity.CallType, channelName: String) {
        val avatar = Ref.ObjectRef<Bitmap>()
        // A gender default avatar fills the holder first. The Glide target receives the same Ref,
        // and the notification below uses whatever bitmap the holder contains when it is built.
        avatar.element = BitmapFactory.decodeResource(resources,
                if (user.genderEnum == GenderEnum.MALE) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female)
        Glide.with(this).asBitmap().load(user.avatar).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(AvatarBitmapTarget(avatar))
        RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS) {
            // If the invite was cleared within the 500 ms, there is no ringing and no
            // notification.
            if (callTimeoutSubscriber == null) {
                return@startCountdown
            }
            if (!ringtone.isPlaying) {
                ringtone.play()
            }
            // The account must parse as an Int. It serves as the notification id and is recorded
            // so closeCallNotification can cancel it.
            val userId = Integer.parseInt(user.account)
            notifiedIds.add(userId)
            val channelId = "system_notification"
            val intent = Intent(this, CallActivity::class.java)
            intent.putExtra("info", user)
            intent.putExtra("call_type", callType)
            intent.putExtra("channel", channelName)
            // The source is HARASS when the local user's sex is "M", and RECOMMEND otherwise.
            // jumpToCallPage applies the same rule.
            intent.putExtra("call_source", if (UserManager.getUserInfoOrLoad()?.sex == "M") CallActivity.CallSource.HARASS else CallActivity.CallSource.RECOMMEND)
            intent.putExtra("answer", false)
            // Tapping opens CallActivity with answer=false and the caller, call type and channel
            // as extras.
            val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this))
                    .setSmallIcon(R.mipmap.icn_logo).setLargeIcon(avatar.element)
                    .setContentTitle(user.name.replace("customerService", "客服"))
                    .setContentText("邀请你进行" + (if (callType == CallActivity.CallType.VOICE) "语音" else "视频") + "通话")
                    .setGroup(channelId).setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(this, callNotificationId, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(false).build()
            // Assigning flags replaces every flag the builder set. The notification cannot be
            // swiped away and goes only through cancel.
            notification.flags = Notification.FLAG_NO_CLEAR
            notificationManager.notify(userId, notification)
            // On Android O and later, this adds the group summary for the system_notification
            // group.
            showSystemSummaryNotification()
        }
    }

    var isCallClosed = false

    /**
     * Removes only the system-message observer. onDestroy removes it again along with the others.
     */
    fun unregisterSystemMessageObserver() {
        NIMClient.getService(SystemMessageObserver::class.java).observeReceiveSystemMsg(systemMessageObserver, false)
    }

    /**
     * With false, only the overlay is removed. With true, the ringing countdown is also disposed
     * and currentCallUserId cleared, every recorded call notification and the system summary are
     * cancelled, and the ringtone stops.
     */
    fun closeCallNotification(isCloseNotification: Boolean) {
        LogUtils.error("isCloseNotification = $isCloseNotification")

        try {
            // Nulling callView after removal lets showCallWindow add a new overlay later.
            if (callView != null) {
                windowManager.removeView(callView)
                callView = null
            }

            // The countdown is disposed and the caller cleared only if it had not already been
            // disposed.
            if (isCloseNotification) {
                if (callTimeoutSubscriber != null) {
                    if (!callTimeoutSubscriber!!.isDisposed) {
                        callTimeoutSubscriber!!.dispose()
                        callTimeoutSubscriber = null
                        currentCallUserId = ""
                    }
                }
                // 取消来电通知
                notifiedIds.forEach { notificationManager.cancel(it) }
                // 取消通知
                notificationManager.cancel(systemNotificationId)
                // 停止振铃
                if (ringtone.isPlaying) {
                    // Stopping is needed because onCreate sets the ringtone to loop on Android P
                    // and later.
                    ringtone.stop()
                }
            }
        } catch (ex: WindowManager.InvalidDisplayException) {
            ex.printStackTrace()
        }
    }

    /**
     * At most one call overlay exists at a time. It is not shown when CallActivity is already in a
     * chat with this same caller.
     */
    fun showCallWindow(user: NimUserInfo, callType: CallActivity.CallType, channelName: String) {
        if (callView != null) {
            return
        }

        // currentChatUserId is compared against the caller's account.
        if (CallActivity.currentChatUserId == user.account) {
            return
        }

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.window_call_message, null)

        // Three callbacks are passed in this order: one removes only the overlay, one clears the
        // whole call, and one clears the call and also hides the matching window.
        UserManager.showIncomingCallFromService(
            this,
            view,
            user,
            callType,
            channelName,
            { closeCallNotification(false) },
            { closeCallNotification(true) },
            { closeCallNotification(true); hideMatchingWindow() },
        )
        // callView is assigned before addView, so the early return above already applies while the
        // window is being attached.
        callView = view

        val layoutParams = WindowManager.LayoutParams()
        // Android O and later need the application-overlay type, and older versions use
        // TYPE_PHONE. Both need the draw-over-apps permission.
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.format = PixelFormat.RGBA_8888
        // The banner never takes key focus, and touches outside it pass through to the windows
        // beneath. It spans the full width at the top.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.TOP
        windowManager.addView(callView, layoutParams)
    }

    /**
     * Adds the group summary for system_notification under systemNotificationId. Before Android O
     * nothing is posted.
     */
    private fun showSystemSummaryNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "system_notification"
            val notification = Notification.Builder(this, channelId).setSmallIcon(R.mipmap.icn_logo).setStyle(Notification.InboxStyle())
                    .setContentTitle("系统消息通知").setGroup(channelId).setGroupSummary(true).setWhen(System.currentTimeMillis()).build()
            notificationManager.notify(systemNotificationId, notification)
        }
    }

    /**
     * extra is split on spaces and its second token is compared to a ConnectState name. For "x
     * CANCELED", splits[1] is "CANCELED". With fewer than two tokens nothing happens.
     */
    fun handleCallCanceled(userId: String, extra: String, user: NimUserInfo, callType: CallActivity.CallType) {
        val splits = extra.split(" ")

        if (splits.size > 1) {
            // When there is no active chat or the chat is with this caller, the invite is cleared
            // only if it is ringing for this user, the user is not self and the token is CANCELED.
            // In that case CANCEL is also posted to the bus.
            if (CallActivity.currentChatUserId == "" || CallActivity.currentChatUserId == userId) {
                if (currentCallUserId == userId) {
                    if (userId != getUserIdOf()) {
                        if (splits[1] == CallActivity.ConnectState.CANCELED.name) {
                            RxBus.getInstance().post(RxBus.CallViewInfo(RxBus.CallEventType.CANCEL, null, null, null, user, null, callType))
                            DialogHelper.dismissCallNotice(false, false)
                            closeCallNotification(true)
                        }
                    }
                }
            } else if (currentCallUserId == userId) {
                // The chat is with someone else, so a ringing invite from this user is cleared
                // without checking the token and without posting CANCEL.
                DialogHelper.dismissCallNotice(false, false)
                closeCallNotification(true)
            }
        }
    }

    /**
     * After a countdown of 5 in RxTimers' default unit, this logs in to NIM again with the stored
     * user id, or the empty string if no user is stored. RefreshMessagesAction receives this
     * service.
     */
    fun refreshUserProfile() {
        RxTimers.startCountdown(5) {
            val userInfo = UserManager.getUserInfoOrLoad()
            val m = if (userInfo != null) {
                userInfo.id ?: ""
            } else ""
            UserManager.loginNim(m, NoOpAction, RefreshMessagesAction(this))
        }
    }

    /**
     * Tells the caller that this side is busy. The text is the busy tag followed by the channel
     * name.
     */
    fun sendBusyMessage(userId: String, channelName: String) {
        LogUtils.error("触发繁忙消息了")
        val message = MessageBuilder.createTextMessage(userId, SessionTypeEnum.P2P,
                "<[call_busyness]> $channelName")
        message.remoteExtension = mapOf("msg_type" to "msg_type_call")
        // With history, persistence, roaming and unread counting all off, the busy message acts
        // only as a signal and leaves no trace in either chat.
        val config = CustomMessageConfig().apply {
            enableHistory = false
            enablePersist = false
            enableRoaming = false
            enableUnreadCount = false
        }
        message.config = config

        // After a successful send, DeleteMessageAction is handed the message.
        val deleteMessageAction = DeleteMessageAction(message)
        UserManager.sendIMMessage(message, antiSpam = true, onSuccess = deleteMessageAction)
    }

    /**
     * Opens the call screen directly. Ringing starts only if no invite is pending, and unlike
     * startCallRequest, this sends no busy message when one is.
     */
    fun jumpToCallPage(user: NimUserInfo, callType: CallActivity.CallType, channelName: String) {
        LogUtils.error("开始跳转进通话页")
        CallActivity.startIncomingCall(this, user, callType, channelName,
                if (UserManager.getUserInfoOrLoad()?.sex == "M") CallActivity.CallSource.HARASS else CallActivity.CallSource.RECOMMEND,
                false)
        if (callTimeoutSubscriber == null) {
            startCallRequest(user, callType, channelName)
        }
    }

    /**
     * The arrearage notice always reuses one fixed id, so a newer one replaces the older one.
     */
    private fun showHangupNotification() {
        val channelId = "warning_notification"
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, channelId)
        } else {
            Notification.Builder(this)
        }.setSmallIcon(R.mipmap.icn_logo).setContentTitle("通话已结束")
                .setStyle(Notification.BigTextStyle().bigText("该次通话因钻石不足而强制中断。\n下次发起通话前，请完成充值。"))
                .setWhen(System.currentTimeMillis()).setAutoCancel(false).build()

        notificationManager.notify(arrearageNotificationId, notification)
    }

    /**
     * The adapter is recreated each time the window is created, which drops any users from an
     * earlier window.
     */
    private fun showMatchingWindow() {
        if (matchingView != null) {
            return
        }

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.window_matching_message, null)

        matchingAdapter = MatchingWindowAdapter(this)
        // Accepting needs both camera and microphone permission. It starts a MATCH video call only
        // when no call is active or connecting, and the click does nothing otherwise.
        matchingAdapter.setAcceptClickListener {
            if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                ToastUtils.showShortToast("缺少权限，无法直接接听通话")
            } else if (!CallManager.isInCall() && !CallManager.isConnecting()) {
                CallActivity.startIncomingCall(this, it.first, CallActivity.CallType.VIDEO,
                    it.second, CallActivity.CallSource.MATCH, true, it.third)
                hideMatchingWindow()
            }
        }
        // The RecyclerView with id rv_matching inside the inflated layout shows the adapter's
        // users.
        view.findViewById<RecyclerView>(R.id.rv_matching).adapter = matchingAdapter
        matchingView = view

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The window wraps its content at the left edge, centered vertically.
        layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        matchingLayoutParams = layoutParams
        windowManager.addView(matchingView, matchingLayoutParams)
    }

    /**
     * Does nothing when no matching window is shown. Otherwise it dismisses the snackbar, clears
     * the users and detaches the view.
     */
    private fun hideMatchingWindow() {
        if (matchingView == null)
            return

        DialogHelper.dismissMatchingSnackbar()

        try {
            // matchingView is nulled only after a successful removal.
            matchingAdapter.clearUsers()
            windowManager.removeView(matchingView)
            matchingView = null
        } catch (ex: WindowManager.InvalidDisplayException) {
            ex.printStackTrace()
        }
    }

    /**
     * Synchronized on the service instance, like startCallRequest's block and showMessagePopup's
     * block.
     */
    @Synchronized
    fun showMatchingUser(user: NimUserInfo, channelName: String, channelToken: String) {
        // Without overlay permission, the match is sent as a broadcast instead of being shown in a
        // window.
        if (Settings.canDrawOverlays(this)) {
            // Each call queues its own 1 ms countdown. That countdown creates the window if
            // needed, appends the user triple, and refreshes the layout so the wrap-content window
            // resizes.
            RxTimers.startCountdown(1, unit = TimeUnit.MILLISECONDS) {
                showMatchingWindow()
                matchingAdapter.addUser(Triple(user, channelName, channelToken))
                windowManager.updateViewLayout(matchingView, matchingLayoutParams)
            }
        } else {
            // The broadcast carries the user, channel name and channel token as extras.
            val intent = Intent()
            intent.action = "com.stone.destiny.SystemMessage"
            intent.putExtra("message_type", "matchingMessage")
            intent.putExtra("user_info", user)
            intent.putExtra("channel_name", channelName)
            intent.putExtra("channel_token", channelToken)
            sendBroadcast(intent)
        }
    }

    /**
     * Posts a chat-message popup and notification.
     */
    @Synchronized
    fun showMessageNotification(showVideoNotification: Boolean, user: NimUserInfo, type: String) {
        // Nothing is shown during a call, when the video flag is set, or when the sender's chat is
        // the open one.
        if (CallManager.isInCall()) {
            return
        }

        if (showVideoNotification) {
            return
        }

        if (user.account == TextChatActivity.currentChatAccount) {
            return
        }
        // Senders with an empty name get neither a popup nor a notification.
        if (user.name != "") {
            showMessagePopup(user, type)

            // The popup has already been requested here, so an open MessageFragment suppresses
            // only the system notification.
            if (MessageFragment.isDisplayed())
                return

            // Example: the third message from account 1001 raises the count to 3, and the text
            // becomes "[3条新消息]" followed by type. The first message gets no prefix.
            val userId = Integer.parseInt(user.account)
            val count = unreadCounts.get(userId) ?: 0
            unreadCounts[userId] = count + 1
            // As in showCallNotification, a gender default fills the holder and the Glide target
            // receives the same Ref.
            val remoteIcon = Ref.ObjectRef<Bitmap>()
            remoteIcon.element = BitmapFactory.decodeResource(resources,
                    if (user.genderEnum == GenderEnum.MALE) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female)
            Glide.with(this).asBitmap().load(user.avatar).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(BitmapTarget(remoteIcon))
            // The notification is built 500 ms later, so the avatar has time to load.
            RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS) {
                val channelId = "nim_notification"
                // setSound and setVibrate are chained inside the parentheses of the pre-O branch,
                // so they apply only to builders below Android O. On O and later, the channel's
                // settings govern sound and vibration.
                notificationManager.notify(userId,
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this)
                                .setSound(if (PreferencesStore.getBoolean2("sound", true)) Settings.System.DEFAULT_NOTIFICATION_URI else null)
                                .setVibrate(if (PreferencesStore.getBoolean2("vibration", true)) longArrayOf(0, 100) else longArrayOf(0)))
                                .setSmallIcon(R.mipmap.icn_logo).setLargeIcon(remoteIcon.element)
                                .setContentTitle(user.name.replace("customerService", "客服") + "：")
                                .setContentText((if ((unreadCounts[userId] ?: 0) > 1) "[" + unreadCounts[userId] + "条新消息]" else "") + type)
                                .setGroup(channelId).setWhen(System.currentTimeMillis())
                                .setContentIntent(PendingIntent.getActivity(this, userId,
                                        Intent(this, TextChatActivity::class.java).putExtra("info", user),
                                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                                .setAutoCancel(true).build().apply {
                                    // Assigning flags keeps only FLAG_AUTO_CANCEL.
                                    flags = Notification.FLAG_AUTO_CANCEL
                                })

                // The summary counts distinct conversations. With two senders in unreadCounts, it
                // reads "2条新会话消息".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.notify(summaryNotificationId, Notification.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.icn_logo).setStyle(Notification.InboxStyle()).setContentTitle("会话消息通知")
                            .setContentText(unreadCounts.size.toString() + "条新会话消息").setGroup(channelId)
                            .setGroupSummary(true).setWhen(System.currentTimeMillis()).build())
                }
            }
        }
    }

    /**
     * Only CallReturnInfo without a message is sent. It arrives through the bus, often from this
     * service's own posts in handleCallEvent.
     */
    private fun sendCallEndMessage(info: RxBus.CallReturnInfo) {
        if (info.message != null) return

        // The content is the end tag for the call type, then the call state and the call time,
        // separated by spaces. callType must be non-null.
        val content = when (info.callType!!) {
            CallActivity.CallType.VOICE -> "<[call_voice_end]> ${info.callState} ${info.callTime}"
            CallActivity.CallType.VIDEO -> "<[call_video_end]> ${info.callState} ${info.callTime}"
        }
        // The same fields also go into remoteExtension, together with the current call source from
        // CallService.
        val message = MessageBuilder.createTextMessage(info.userInfo?.account, SessionTypeEnum.P2P, content).apply {
            remoteExtension = mapOf(
                "msg_type" to "msg_type_call",
                "call_type" to info.callType,
                "call_state" to info.callState,
                "call_time" to info.callTime,
                "call_source" to CallService.callSource?.name
            )
        }

        UserManager.sendIMMessage(message, antiSpam = true)
    }

    /**
     * Every branch except CALL_DURATION shows a toast and records the call through startCallTimer
     * with the current time and a final state. Some branches also post a CallReturnInfo, which
     * returns here through the bus and becomes a call-end chat message.
     */
    private fun handleCallEvent(info: RxBus.CallViewInfo) {
        when (info.messageType) {
            // A missing duration is stored as the empty string.
            RxBus.CallEventType.CALL_DURATION -> {
                callDuration = info.durationTime ?: ""
            }
            RxBus.CallEventType.CONNECT_BAD -> {
                // isMine true blames the local network, and anything else blames the other side.
                val channelName = if (info.isMine == true) "您当前" else "对方"
                ToastUtils.showShortToast("${channelName}网络状态不佳")
            }
            // QUIT and CONNECT_BANNED post a result only for the initiator. NOT_ANSWER, BE_REFUSED
            // and BE_BUSYNESS always post one, and CANCEL never does.
            RxBus.CallEventType.QUIT -> {
                ToastUtils.showLongToast("对方已挂断")
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.FINISHED)
                // The result carries the duration cached from the last CALL_DURATION event.
                if (info.isInitiator == true) {
                    RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.FINISHED, info.chatUserInfo, callDuration))
                }
            }
            // The toast appears only while CallActivity is the top activity.
            RxBus.CallEventType.CANCEL -> {
                if (ViewUtils.isTopActivity(this, CallActivity::class.java.name)) {
                    ToastUtils.showLongToast("对方已取消通话")
                }
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.CANCELED)
            }
            RxBus.CallEventType.CONNECT_BANNED -> {
                ToastUtils.showLongToast("您已被踢出通话")
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.FINISHED)
                if (info.isInitiator == true) {
                    RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.FINISHED, info.chatUserInfo, callDuration))
                }
            }
            // NOT_ANSWER records the call as WAITING and reports WAITING.
            RxBus.CallEventType.NOT_ANSWER -> {
                ToastUtils.showLongToast("对方长时间无应答")
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.WAITING)
                RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.WAITING, info.chatUserInfo, callDuration))
            }
            RxBus.CallEventType.BE_REFUSED -> {
                ToastUtils.showLongToast("对方拒绝了您的通话邀请")
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.REFUSED)
                RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.REFUSED, info.chatUserInfo, callDuration))
            }
            RxBus.CallEventType.BE_BUSYNESS -> {
                ToastUtils.showLongToast("对方繁忙，无法接听通话")
                CallService.stopCall(this)
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.BUSYNESS)
                RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.BUSYNESS, info.chatUserInfo, callDuration))
            }
            // Unlike the other ending events, this branch shows the arrearage notification and
            // does not stop CallService.
            RxBus.CallEventType.ARREARAGE_HANGUP -> {
                ToastUtils.showLongToast("本次通话因钻石不足而强制中断")
                showHangupNotification()
                UserManager.startCallTimer(context = this, otherUserInfo = info.chatUserInfo!!,
                        startTime = System.currentTimeMillis(), callType = info.callType!!,
                        callState = CallActivity.ConnectState.FINISHED)
                // Consumers get no call-end message, because the return comes before the post.
                if (info.isConsumer == true) return
                RxBus.getInstance().post(RxBus.CallReturnInfo(info.callType, CallActivity.ConnectState.FINISHED, info.chatUserInfo, callDuration))
            }
            else -> return
        }
    }

    /**
     * Handles clear and show commands posted on the bus by other components.
     */
    @SuppressLint("WrongConstant")
    private fun handleClearEvent(info: RxBus.MessageServiceInfo) {
        when (info.messageType) {
            // A missing contact id ends handling. Otherwise that user's notification and unread
            // entry are removed, and the summary goes away once no conversation remains.
            RxBus.MessageServiceType.CONTACT_CLEAR -> {
                val contactId = info.contactId ?: return
                notificationManager.cancel(contactId)
                unreadCounts.remove(contactId)
                if (unreadCounts.size == 0) {
                    notificationManager.cancel(summaryNotificationId)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(contactId)
                    if (unreadCounts.size == 0) {
                        stopForeground(summaryNotificationId)
                    }
                }
            }
            // MATCHING_CLEAR hides the matching window, and CALL_CLEAR clears the ringing invite
            // completely.
            RxBus.MessageServiceType.MATCHING_CLEAR -> {
                hideMatchingWindow()
            }
            RxBus.MessageServiceType.CALL_CLEAR -> {
                closeCallNotification(true)
            }
            // All four fields must be present. The remaining time is in seconds.
            RxBus.MessageServiceType.CALL_SHOW -> {
                startCallRequest(info.userInfo!!, info.callType!!, info.channelName!!, info.remainingTime!!)
            }
            else -> return
        }
    }

    /**
     * Example: remainingTime 56 becomes a 56,000 ms countdown that ticks every 500 ms.
     */
    fun startCallRequest(user: NimUserInfo, callType: CallActivity.CallType, channelName: String, remainingTime: Long = 56) {
        // This quick check avoids taking the lock when an invite is already ringing.
        if (callTimeoutSubscriber != null) {
            sendBusyMessage(user.account, channelName)
            return
        }

        // The check repeats under the lock, so only one of two concurrent requests starts ringing
        // and the other gets a busy message.
        synchronized(this) {
            if (callTimeoutSubscriber == null) {
                if (popupSubscriber != null) {
                    popupSubscriber!!.dispose()
                    popupSubscriber = null
                }

                // The Ref is filled only after startCountdown returns, and the timeout actions
                // receive it so they can reach their own disposable.
                val disposableRef = Ref.ObjectRef<Disposable?>()
                // The first lambda records the caller when the countdown starts. CallTimeoutAction
                // and CallTimeout receive the user, the channel, the call type and this service.
                disposableRef.element = RxTimers.startCountdown(remainingTime * 1000, 500, TimeUnit.MILLISECONDS,
                        {
                            currentCallUserId = user.account
                        },
                        CallTimeoutAction(user, this@MessageService, channelName, disposableRef, callType),
                        CallTimeout(disposableRef, this@MessageService, user, callType))
                // Assigned before the notification is scheduled, so the 500 ms check in
                // showCallNotification sees the invite.
                callTimeoutSubscriber = disposableRef.element
                showCallNotification(user, callType, channelName)
            } else {
                sendBusyMessage(user.account, channelName)
            }
        }
    }

    /**
     * Shows a short in-app popup for a chat message, subject to the checks below.
     */
    private fun showMessagePopup(user: NimUserInfo, type: String) {
        // On Android O and later, the channel named nim_notification must exist, because its
        // importance is read without a null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "nim_notification"
            val channel = notificationManager.getNotificationChannel(channelId)
            if (channel.importance == NotificationManager.IMPORTANCE_HIGH) { // 高重要性时由系统横幅提示，不再弹窗
                return
            }
        }
        // The popup pref "message" defaults to on.
        if (!PreferencesStore.getBoolean2("message", true, PreferencesStore.getPrefs())) {
            return
        }
        // A ringing invite suppresses popups, and the check repeats under the lock.
        if (callTimeoutSubscriber != null) {
            return
        }
        synchronized(this) {
            if (callTimeoutSubscriber == null) {
                LogUtils.error("消息弹窗")
                // A newer message replaces the running popup instead of queueing behind it.
                if (popupSubscriber != null) {
                    popupSubscriber!!.dispose()
                    popupSubscriber = null
                }
                // The popup lasts 3000 ms and ticks every 500 ms. When it finishes it clears
                // popupSubscriber and runs ClearChatAction 100 ms later.
                popupSubscriber = RxTimers.startCountdown(3000, 500, TimeUnit.MILLISECONDS,
                        onTick = ChatMonitorCallback(user, this, type),
                        onFinish = {
                            popupSubscriber = null
                            RxTimers.startCountdown(100, unit = TimeUnit.MILLISECONDS, onFinish = ClearChatAction)
                        })
            }
        }
    }

    /**
     * Every system notice reuses noticeNotificationId, so only the latest one is visible. Tapping
     * it opens SystemNoticeActivity.
     */
    private fun showSystemNotification(title: String, message: String) {
        val channelId = "system_notification"
        val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this))
                .setSmallIcon(R.mipmap.icn_logo).setContentTitle(title).setContentText(message)
                .setGroup(channelId).setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, callNotificationId,
                        Intent(this, SystemNoticeActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build().apply {
                    flags = Notification.FLAG_AUTO_CANCEL
                }
        // Cancelled in onDestroy.
        notificationManager.notify(noticeNotificationId, notification)
    }

    /**
     * Initializes the system services and the ringtone, then attaches every observer and the bus
     * subscription.
     */
    override fun onCreate() {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Reading cursor loads the ringtone list, and getRingtone(0) takes its first entry.
        ringtone = RingtoneManager(this).apply { cursor }.getRingtone(0)
        // Looping keeps the ring going until closeCallNotification or onDestroy stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone.isLooping = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) maxWindowMetrics = windowManager.maximumWindowMetrics

        // Every observer registered here with true is removed in onDestroy with false.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStateObserver, true)
        NIMClient.getService(EventSubscribeServiceObserver::class.java).observeEventChanged(eventObserver, true)
        NIMClient.getService(SystemMessageObserver::class.java).observeReceiveSystemMsg(systemMessageObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotificationObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeBroadcastMessage(broadcastObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(revokeObserver, true)
        LogUtils.error("消息服务创建")
        // The bus subscription routes call events, call results and clear commands. Errors go to
        // IgnoreErrorAction, and other event types are ignored.
        clearWindowSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({
            when (it) {
                is RxBus.CallViewInfo -> handleCallEvent(it)
                is RxBus.CallReturnInfo -> sendCallEndMessage(it)
                is RxBus.MessageServiceInfo -> handleClearEvent(it)
                else -> {
                }
            }
        }, IgnoreErrorAction)
    }

    /**
     * Declared after onCreate in the file, but property initializers run during construction, so
     * this observer and revokeObserver exist before onCreate registers them.
     */
    private val broadcastObserver = object : Observer<BroadcastMessage> {
        override fun onEvent(message: BroadcastMessage) {
            // The broadcast JSON is parsed into GiftMsg.
            val broadcast = Gson().fromJson(message.content, GiftMsg::class.java)
            LogUtils.error("broadcast = $broadcast")
            // Example: a 40 gift only triggers the carousel post. A 60 gift also sends the local
            // broadcast, unless the early return below applies.
            if (broadcast.giftConsumptionRMB >= 30f) { // 礼物走马灯广播条件
                RxBus.getInstance().post(RxBus.SystemMessageInfo(RxBus.SystemMessageType2.GIFT_CAROUSEL, giftMsg = broadcast))
            }
            // In the distribution channel named by that string resource, male users get the
            // carousel post but no broadcast.
            if (DestinyApplication.channelName == getString(R.string.channel_huawei) && UserManager.getUserInfoOrLoad()?.sex == "M") {
                return
            }
            // A gift at or above 50 is also sent as a local broadcast carrying the gift.
            if (broadcast.giftConsumptionRMB >= 50f) {
                val intent = Intent()
                intent.action = "com.stone.destiny.SystemMessage"
                intent.putExtra("message_type", "broadcastMessage")
                intent.putExtra("gift_message", broadcast)
                sendBroadcast(intent)
            }
        }
    }

    private val revokeObserver: Observer<RevokeMsgNotification> = RevokeObserver

    /**
     * Undoes onCreate's registrations, then removes overlays, timers and notifications.
     */
    override fun onDestroy() {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStateObserver, false)
        NIMClient.getService(EventSubscribeServiceObserver::class.java).observeEventChanged(eventObserver, false)
        NIMClient.getService(SystemMessageObserver::class.java).observeReceiveSystemMsg(systemMessageObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotificationObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeBroadcastMessage(broadcastObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(revokeObserver, false)

        // clearWindowSubscriber is set in onCreate, which always runs before onDestroy.
        if (!clearWindowSubscriber.isDisposed) {
            clearWindowSubscriber.dispose()
        }

        // The invite timer is disposed and nulled here directly, so closeCallNotification below is
        // called with false and only removes the overlay.
        callTimeoutSubscriber?.dispose()
        callTimeoutSubscriber = null
        popupSubscriber?.dispose()
        popupSubscriber = null

        // The matching window is hidden only if one is shown.
        closeCallNotification(false)
        hideMatchingWindow()

        // The ringtone loops on Android P and later, so it is stopped explicitly here.
        if (ringtone.isPlaying) {
            ringtone.stop()
        }

        // Any exception while cancelling is printed and skips the rest of the loops. The fixed-id
        // cancels below still run.
        try {
            for ((contactId, _) in unreadCounts) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(contactId)
                } else {
                    stopForeground(true)
                }
                notificationManager.cancel(contactId)
            }
            unreadCounts.clear()

            for (groupId in notifiedIds) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(groupId)
                } else {
                    stopForeground(true)
                }
                notificationManager.cancel(groupId)
            }
            notifiedIds.clear()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The fixed-id notifications are cancelled separately from the per-user ids.
        notificationManager.cancel(summaryNotificationId)
        notificationManager.cancel(systemNotificationId)
        notificationManager.cancel(noticeNotificationId)

        // Publishes an offline presence event through EventSubscribeService as the service shuts
        // down.
        NIMClient.getService(EventSubscribeService::class.java).publishEvent(
            Event(1, UserManager.OnlineState.OFFLINE.getCode(), 86400L)
        )
    }

    /**
     * Binding is not supported, so the service works only through startService.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * If the process is killed, the system restarts the service and delivers the last start intent
     * again, which runs onCreate and re-registers the observers.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_REDELIVER_INTENT
    }
}
