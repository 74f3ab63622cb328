package com.stone.destiny.activity.communicate

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.api.NetworkObserver
import api.subscribeWith
import callback.SimpleRequestCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.service.CallService
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R
import task.TaskHandle
import toast.ToastUtils
import app.support.AnalyticsUtil
import app.support.RxTimers
import java.net.URL
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.collections.ArrayDeque

class TextChatActivity : BaseActivity() {
    companion object {
        /** 守护邀请指令标签 */
        const val GUARD_INVITE_TAG = "<[guard_invite]>"
        const val EXTRA_INFO = "info"
        private const val EXTRA_CHANNEL_NAME = "channel_name"
    }

    private var peerUserData: JsonObject? = null
    private var chatDetailData: JsonObject? = null
    private var isGiftPlaying = false
    private var historyPage = 0
    private var countdownTask: TaskHandle? = null
    private var pollingTask: TaskHandle? = null
    private var refreshTask: TaskHandle? = null
    private var customerServiceMode = false
    private lateinit var mCameraFileUri: Uri
    private lateinit var mChatUserInfo: NimUserInfo
    private var isLoadingHistory = false
    private lateinit var mTextChatAdapter: ChatMessageAdapter
    private lateinit var heartbeatTask: TaskHandle
    private var isFirstLoad = true
    private var draftText: String? = ""
    private val requestCodeCamera: Int
    private val requestCodeAlbum: Int
    private val fMessageData: ArrayList<IMMessage>
    private val giftImageUrls: ArrayDeque<URL>
    private val pendingFutures: HashMap<String, AbortableFuture<Void>>

    /** 下载或取消下载当前预览图片的原图 */
    private fun downloadOriginalImage() {
        // Does nothing unless the picture preview is visible and the adapter reports a preview
        // position of 0 or more.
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
        // Keyed by message uuid so the next press finds this download and cancels it.
        pendingFutures[message.uuid] = future
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_operation).text = "下载中..."
        future.setCallback(object : SimpleRequestCallback<Void>() {
            override fun onSuccess(param: Void?) {
                super.onSuccess(param)

                // Writes the message back at the captured index and redraws the list so that row
                // reflects the downloaded original.
                fMessageData[position] = message
                mTextChatAdapter.notifyDataSetChanged()
                if (findViewById<ImageView>(R.id.iv_picture).visibility == View.GONE) {
                    return
                }

                // The position was captured when the download began. The download only draws if
                // this same image is still the one being previewed.
                val currentPosition = mTextChatAdapter.getPreviewPosition()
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
        val communicationMessages = ArrayList<IMMessage>()
        for (message in messages) {
            // Only text messages are checked, and only for these five prefixes. A tag that appears
            // later in the content does not filter the message.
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
        // Changes the caller's list in place. Call-signal texts are removed and the rest are
        // sorted by time, oldest first. The returned list is that same list. For example, 5
        // messages with 2 "<[call_start]>" texts give the other 3 and the count 3.
        messages.removeAll(communicationMessages.toSet())
        messages.sortWith(compareBy { it.time })

        return Pair(messages, messages.size)
    }

    private fun requestChatCharge(isMessage: Int, durationFlag: Int) {
        UserManager.chargeChat(
            this,
            this.mChatUserInfo.account,
            isMessage,
            durationFlag
        ) { message: IMMessage, puser: JsonObject?, detail: JsonObject? ->
            peerUserData = puser
            chatDetailData = detail
            // The charge result is sent as a non-audited notification, so the block and balance
            // checks do not apply to it.
            this.sendMessage(message, isNotification = true, isNonAudit = true)
        }
    }

    /** 启动摄像头 */
    @Suppress("DEPRECATION")
    private fun takePhoto() {
        // Taking a photo is refused only during a video call. Audio calls do not block it.
        if (CallService.isInCall() && CallService.currentCallType() == CallActivity.CallType.VIDEO) {
            ToastUtils.show("视频通话中无法拍照，请您稍后再试")
            return
        }

        val capture = Intent("android.media.action.IMAGE_CAPTURE")

        // Android 7.0 及以上授予临时读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // 准备文件
        val outputFile = FileUtils.createCacheFile(
            "prepare_send_image_${System.currentTimeMillis()}.png"
        )
        // Kept in a field so the camera result can be read from this same URI. The timestamp gives
        // each capture its own file.
        this.mCameraFileUri = FileUtils.getFileUri(outputFile)
        capture.putExtra(MediaStore.EXTRA_OUTPUT, this.mCameraFileUri)
        startActivityForResult(capture, requestCodeCamera)
    }

    /** 启动通话 */
    private fun startCall(type: CallActivity.CallType) {
        // The checks run in this order, and each one returns before the loading dialog is shown.
        if (CallService.isInCall()) {
            ToastUtils.show("无法同时进行多场通话，请先结束当前通话")
            return
        }

        if (CallService.isCallTooFrequent()) {
            ToastUtils.show("通话太频繁，请稍后或重启应用后再试")
            return
        }

        if (isBlockedByFriend()) {
            return
        }

        if (checkMessageLimit()) {
            return
        }

        DialogHelper.showLoading(
            this,
            "加载中...",
            true
        )

        this.mTextChatAdapter.stopAudioPlay()

        // If this peer already has counted messages, the black-relation check runs first and its
        // result goes to requestCall. Otherwise a switch-call message is sent instead.
        if (MessageService.getMessageCount(mChatUserInfo.account) > 0) {
            this.checkBlackRelation {
                requestCall(type, it)
            }
        } else {
            sendSwitchCallFrom(type)
        }
    }

    /** 刷新消息列表 */
    private fun refreshMessageList(startPosition: Int) {
        val originSize = fMessageData.size
        // Load-more is switched on once 10 or more messages are held. It is never switched off
        // here.
        if (originSize >= 10) {
            mTextChatAdapter.setLoadMoreEnable(true)
        }

        mTextChatAdapter.setNewData(this.fMessageData)
        // The first startPosition rows are reported as inserted at the top. Then the row at
        // startPosition + 2 is refreshed.
        mTextChatAdapter.notifyItemRangeInserted(0, startPosition)
        mTextChatAdapter.notifyItemChanged(startPosition + 2)
        mTextChatAdapter.setLoadState(ChatMessageAdapter.LoadState.FINISH)
    }

    /**
     * 送礼发送网络请求
     * @param id 礼物id
     */
    private fun sendGift(
        id: String,
        url: String,
        content: String,
        name: String,
        diamond: String,
        dialog: androidx.appcompat.app.AlertDialog,
        isWishing: Boolean
    ) {
        AnalyticsUtil.track(AnalyticsEvent.SendGiftBegin, diamond)

        DialogHelper.showLoading(
            this,
            "发送中...",
            true
        )

        ApiClient.getService2(this)?.let { service ->
            val requestBody = JsonObject().run {
                this.addProperty("availableDurationFlag", "1")
                this.addProperty("giftCount", 1)
                this.addProperty("giftId", id)
                this.addProperty("puserId", this@TextChatActivity.mChatUserInfo.account)
                this.addProperty("source", "OTHER")
                this
            }
            service.giveGift(requestBody)?.let {
                subscribeWith(it, this, object : NetworkObserver(
                    this
                ) {
                    override fun onFailure(
                        errorCode: String,
                        errorMsg: String,
                        error: Throwable
                    ) {
                        DialogHelper.hideLoading()
                        // 30001037 also resets the chat action. 30001050 shows a dialog whose "申请"
                        // button opens the profile action. All other codes only show the message.
                        when (errorCode) {
                            "30001037" -> {
                                resetChatAction()
                                ToastUtils.show(errorMsg)
                            }
                            "30001050" -> {
                                DialogHelper.showDialog(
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
                                ToastUtils.show(errorMsg)
                            }
                        }
                    }

                    override fun onSuccess(data: JsonObject) {
                        dialog.dismiss()
                        UserManager.updateAccountInfo(data.get("accountInfoDTO").asJsonObject)
                        if (CallService.isInCall()) {
                            // Available duration is updated only while a call is running.
                            UserManager.updateAvailableDuration(data.get("availableDuration")
                                .asJsonObject)
                        }
                        DialogHelper.hideLoading()
                        // Sent as a notification so it skips the balance check. On success it
                        // reaches the branch that queues the gift image and plays the animation.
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

                        // diamond is a string, and a non-numeric value counts as 0. So only 10000
                        // or more schedules the tip, 500 ms later.
                        if ((diamond.toLongOrNull() ?: 0L) >= 10000L) {
                            RxTimers.schedule(500L,
                                unit = TimeUnit.MILLISECONDS,
                                action = GiftTipAction(this@TextChatActivity)
                            )
                        }
                        AnalyticsUtil.track(
                            AnalyticsEvent.SendGiftSuccess,
                            diamond
                        )
                    }
                })
            }
        }
    }

    /** 发送消息 */
    private fun sendMessage(
        message: IMMessage,
        isResend: Boolean = false,
        isGiftAsHint: Boolean = false,
        isNotification: Boolean,
        isNonAudit: Boolean,
        isNonSettle: Boolean = false
    ) {
        // Notifications and customer service mode skip both the block check and the balance check.
        if (!isNotification && !this.customerServiceMode) {
            if (isBlockedByFriend()) {
                return
            }

            val communicationValue = UserManager.getAvailableCommunication()
            // Sending is stopped only when wordFlag is 0, wordAvailable is 0 or less, and the
            // message is not isNonSettle.
            if (communicationValue.wordFlag == 0 && communicationValue.wordAvailable <= 0L &&
                !isNonSettle
            ) {
                DialogHelper.showConfirmDialog(
                    this,
                    "已无钻石来发送消息，请先充值",
                    "去充值",
                    {
                        DialogHelper.showRecharge(
                            this@TextChatActivity,
                            "开始充值",
                            UserManager.getRechargeConfig(),
                            SendStartAction(this@TextChatActivity)
                        )
                    },
                    "稍后再说"
                )
                return
            }
        }
        val text = message.content ?: ""

        LogUtils.debug("textMessage = $text | isNotification = $isNotification | isNonAudit = $isNonAudit | isNonSettle = $isNonSettle")
        // Customer service mode forces the non-audit path, the same as isNonAudit does.
        UserManager.sendImMessage(
            message,
            false,
            isNonAudit || this.customerServiceMode,
            SendMessageCallback(
                text,
                this,
                isGiftAsHint
            ),
            succeed@{
                if (!isNotificationFlow()) {
                    if (!isNotification) {
                        UserManager.saveLastMessage(message.sessionId, text)
                        // An unsettled message still updates the last-message preview. It is not
                        // counted and does not run the black-relation check.
                        if (isNonSettle) {
                            return@succeed
                        }
                        MessageService.addMessageCount(mChatUserInfo.account, 1)
                        checkBlackRelation()
                    } else {
                        if (text.startsWith("<[call_start]>")) {
                            DialogHelper.hideLoading()
                            // Call-start text is split on spaces. "<[call_start]> VIDEO x y" gives
                            // info[1] = "VIDEO", info[2] = "x" and info[3] = "y", and info[3] is
                            // passed before info[2]. A type name that is not in CallType makes
                            // valueOf throw, and fewer than four tokens throws an index error.
                            val info = text.split(" ")
                            CallActivity.start(
                                this,
                                mChatUserInfo,
                                CallActivity.CallType.valueOf(info[1]),
                                info[3],
                                info[2],
                                if (UserManager.getUserInfo()?.sex == "M") {
                                    CallActivity.CallSource.RECOMMEND
                                } else {
                                    CallActivity.CallSource.HARASS
                                }
                            )
                        }
                        if (text.startsWith("<[message_gift]>")) {
                            val info = text.split(" ")
                            // The token after the gift tag must parse as a URL, because sendGift
                            // builds "<[message_gift]> $content". Otherwise URL() throws
                            // MalformedURLException. The URL is queued before the animation is
                            // started.
                            giftImageUrls.add(URL(info[1]))
                            playGiftAnimation()
                        }
                    }
                }
            },
            onFailed = SendFailedCallback(isGiftAsHint, isResend, this, message)
        )
    }
}
