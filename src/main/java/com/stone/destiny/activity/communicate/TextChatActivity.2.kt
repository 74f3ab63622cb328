package com.stone.destiny.activity.communicate

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ge.BankLogos
import tang.hlcc.chuchu.R
import call.CallManager
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager
import session.ChatSession
import app.support.AnalyticsUtil
import app.support.GuardJsBridge
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils

class TextChatActivity : BaseActivity() {

    companion object {
        const val INFO_TYPE = "info"
        private const val CHANNEL_NAME_KEY = "channel_name"
        const val MESSAGE_GIFT_TAG = "<[message_gift]>"
        const val GUARD_CONDUCT_TAG = "<[guard_conduct]>"

        private fun scrollToBottom(activity: TextChatActivity) {
            activity.findViewById<RecyclerView>(R.id.Mg).smoothScrollToPosition(activity.textChatAdapter.itemCount)
        }

        private fun onVideoCallClick(activity: TextChatActivity, view: View) {
            // Logged before any check, so every tap is counted, even ones later stopped by
            // verification, permissions or the call gate.
            AnalyticsUtil.logEvent(AnalyticsEvent.CkCallVideo)
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            // Returns while permissions are not granted. The request code ties the permission
            // result back to this action.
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
            // The microphone check comes last, after permissions are granted, so a busy microphone
            // gets its own dialog instead of a failed call.
            if (PermissionUtils.isMicrophoneUnavailable()) {
                DialogHelper.showAlertDialog(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
            } else {
                activity.startCall(CallActivity.CallType.VIDEO)
            }
        }

        private fun onCloseExtraPanelClick(activity: TextChatActivity, view: View) {
            activity.findViewById<ImageView>(R.id.R8).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.mb).visibility = View.GONE
        }

        private fun onRetryClick(activity: TextChatActivity, view: View) {
            activity.toggleOriginalImageDownload()
        }

        private fun onSendTextClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            val text = activity.findViewById<EditText>(R.id.p5).text.toString()
            // Empty input is checked before blank input so that each case gets its own hint. ""
            // shows the first toast; "   " shows the second.
            if (text.isEmpty()) {
                ToastUtils.showShortToast("请先输入要发送的文本")
                return
            }
            if (text.isBlank()) {
                ToastUtils.showShortToast("请不要发送空白文本")
                return
            }
            // Debounce: isLoading stays true until the countdown of 1 ends, and taps in that
            // window are ignored. The check-then-start order matters, because starting first would
            // block the current send.
            if (!activity.isLoading) {
                RxTimers.startCountdown(
                    1L,
                    onStart = { activity.isLoading = true },
                    onEnd = { activity.isLoading = false }
                )
                // When the message limit is hit, nothing is sent and the typed text is kept. The
                // field is cleared only after a send.
                if (!activity.checkMessageLimit()) {
                    activity.sendMessage(
                        MessageBuilder.createTextMessage(activity.chatUserInfo.account, SessionTypeEnum.P2P, text),
                        isFriend = activity.findViewById<TextView>(R.id.L7).visibility == View.GONE
                    )
                    activity.findViewById<EditText>(R.id.p5).setText("")
                }
            }
        }

        private fun onTouchInputAction(activity: TextChatActivity, view: View, event: MotionEvent): Boolean {
            // performClick keeps click semantics, such as accessibility, for a view whose touches
            // are handled by a listener.
            view.performClick()
            return activity.onRecordTouch(event)
        }

        private fun onMediaButtonClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity) || activity.checkMessageLimit()) return
            val onSelected: (String) -> Unit = { item ->
                if (item == "拍照") {
                    if (PermissionUtils.checkAndRequestPermissions(
                            activity,
                            activity.getMaxTextLength(activity),
                            "直接通过拍照来发送图片需要取得摄像头权限才能进行",
                            "android.permission.CAMERA"
                        )
                    ) {
                        activity.reloadMessages(activity)
                    }
                } else if (item == "从手机相册中选择") {
                    val maxTextLength = activity.getImagePickLimit(activity)
                    val tabTitles = activity.getTabTitles(activity)
                    if (PermissionUtils.checkAndRequestPermissions(
                            activity,
                            maxTextLength,
                            "从相册中选择图片来发送需要取得存储权限才能进行",
                            *tabTitles
                        )
                    ) {
                        activity.runS2Action(activity)
                    }
                }
            }
            DialogHelper.showCardListDialogWithDefaults(activity, arrayListOf("拍照", "从手机相册中选择"), onSelected = onSelected)
        }

        private fun onGiftButtonClick(activity: TextChatActivity, view: View) {
            val messageSender = { id: String, imageUrl: String, animationUrl: String, name: String, price: String, dialog: AlertDialog, _: ViewGroup, isDiamond: Boolean ->
                if (MessageService.getProfitCount(activity.chatUserInfo.account) > 0) {
                    activity.setLoadCallback(
                        activity,
                        {
                            activity.showMessageDialog(activity, id, imageUrl, animationUrl, name, price, dialog, isDiamond)
                        }
                    )
                } else {
                    activity.showMessageDialog(activity, id, imageUrl, animationUrl, name, price, dialog, isDiamond)
                }
            }
            // The gift dialog is kept in dialog so that later code can reach it.
            activity.dialog = DialogHelper.showGiftDialog(activity, UserManager.getDiamondBalanceText(), onConfirm = messageSender)
        }

        private fun onVoiceCallClick(activity: TextChatActivity, view: View) {
            AnalyticsUtil.logEvent(AnalyticsEvent.CkCallAudio)
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            if (!PermissionUtils.checkAndRequestPermissions(
                    activity,
                    activity.PICTURE_MODE,
                    "语音通话需要取得录音权限才能进行",
                    "android.permission.RECORD_AUDIO"
                )
            ) {
                return
            }
            if (!CallManager.isCallAllowed()) return
            if (PermissionUtils.isMicrophoneUnavailable()) {
                DialogHelper.showAlertDialog(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
            } else {
                activity.startCall(CallActivity.CallType.VOICE)
            }
        }

        private fun onVoiceButtonClick(activity: TextChatActivity, view: View) {
            if (UserManager.checkRealAndPhoneRequired(activity)) return
            // Toggle: Y5 GONE means the recording panel is hidden. It opens only after permission
            // is granted and the microphone is free; otherwise it closes.
            if (activity.findViewById<LinearLayout>(R.id.Y5).visibility == View.GONE) {
                if (PermissionUtils.checkAndRequestPermissions(
                        activity,
                        activity.PHRASE_MODE,
                        "发送语音消息需要取得录音权限才能进行",
                        "android.permission.RECORD_AUDIO"
                    )
                ) {
                    if (PermissionUtils.isMicrophoneUnavailable()) {
                        DialogHelper.showAlertDialog(activity, "当前麦克风已被占用，请先结束相关进程再进行此操作", "明白")
                    } else {
                        activity.setRecordingVisible(true)
                    }
                }
            } else {
                activity.setRecordingVisible(false)
            }
        }

        private fun onWebViewClick(activity: TextChatActivity, view: View) {
            val webView = activity.findViewById<WebView>(R.id.rt)
            // A null url means the page was never loaded, so the page is loaded first. A set
            // isRecordCancelled also forces a reload instead of pushing data.
            if (webView.url == null || activity.isRecordCancelled) {
                DialogHelper.showLoadingDialog(activity, "加载中...", true)
                activity.findViewById<WebView>(R.id.rt).loadUrl(BankLogos.getGuardUrl())
            } else {
                // The page is already loaded, so the current info and config are handed to it
                // before it is shown.
                GuardJsBridge.returnGuardInfo(activity.findViewById(R.id.rt), activity.communicationInfo, activity.chatConfig)
                activity.findViewById<WebView>(R.id.rt).visibility = View.VISIBLE
            }
        }

        private fun onTouchHideInput(activity: TextChatActivity, view: View, event: MotionEvent): Boolean {
            // Only drag moves hide the keyboard and the recording panel; taps pass through
            // untouched.
            if (event.action == MotionEvent.ACTION_MOVE) {
                ViewUtils.hideKeyboard(activity)
                activity.setRecordingVisible(false)
            }
            // Returning false leaves the event unconsumed, so the view still scrolls or clicks
            // normally.
            return false
        }

        private fun onClearHistoryClick(activity: TextChatActivity, view: View) {
            val optionList = arrayListOf("清空聊天记录")
            val onSelected: (String) -> Unit = { type ->
                if (type == "清空聊天记录") activity.showClearDialog(activity)
            }
            // Customer service sessions get only the clear-history option, with no block or remark
            // options.
            if (activity.customerServiceMode) {
                DialogHelper.showCardListDialogWithDefaults( activity, optionList, onSelected = onSelected)
            } else {
                // Codes 1 and 3 include "blocked by me", so the options are shown in the unblock
                // state.
                val isForceShow = activity.blockCount == 1 || activity.blockCount == 3
                DialogHelper.showUserOptions(
                    activity,
                    activity.chatUserInfo.account,
                    isForceShow,
                    onSyncBlock = {
                        activity.blockCount = if (isForceShow) {
                            activity.blockCount - 1
                        } else {
                            activity.blockCount + 1
                        }
                    },
                    name = UserManager.getRemark(activity.chatUserInfo.account) ?: "",
                    onDismiss = {},
                    features = optionList,
                    onSelected = onSelected
                )
            }
        }
    }

    private lateinit var chatUserInfo: NimUserInfo
    private var customerServiceMode: Boolean = false
    private var channelName: String? = ""
    private var isFriendPending: Boolean = false
    private var communicationInfo: JsonObject? = null
    private var chatConfig: JsonObject? = null
    private val PICTURE_MODE: Int
    private val PHRASE_MODE: Int
    private val TEXT_MODE: Int
    private val videoCallRequestCode: Int
    // 1: blocked by me, 2: blocked by the peer, 3: both
    private var blockCount: Int = 0
    private var isLoading: Boolean = false
    private var isBlocked: Boolean = false
    private var autoScroll: Boolean = true
    private var isRecordCancelled: Boolean = false
    private var chatLocked: Boolean = false
    private var dialog: AlertDialog? = null
    private var maxUnreadRatio: Float = 0f
    private var blacklistRequest: ChatSession? = null
    private lateinit var textChatAdapter: ChatMessageAdapter
    private var chargeDisposable: ChatSession? = null

    /**
     * 检查并更新“添加好友”按钮的可见性
     */
    private fun updateAddFriendVisibility() {
        val isFriend = NIMClient.getService(FriendService::class.java).isMyFriend(chatUserInfo.account)
        findViewById<TextView>(R.id.L7).visibility = if (isFriend) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /** Adds the blacklist tip for the current [blockCount]; true when the peer rejects messages. */
    private fun isBlockedByFriend(): Boolean {
        // Rule: codes 2 and 3 mean the peer rejects messages, so they return true. Code 1 only
        // adds the tip and returns false. Code 0 or any other value adds no tip and returns false.
        val showError = when (blockCount) {
            1 -> {
                UserManager.sendTipMessage(
                    chatUserInfo.account,
                    "温馨提示：您已拉黑对方，可在聊天窗口内点击右上角...取消拉黑，或者<设置—黑名单>解除拉黑状态。"
                )
                false
            }

            3 -> {
                UserManager.sendTipMessage(
                    chatUserInfo.account,
                    "温馨提示：您已拉黑对方，可在聊天窗口内点击右上角...取消拉黑，或者<设置—黑名单>解除拉黑状态。消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。"
                )
                true
            }

            2 -> {
                UserManager.sendTipMessage(
                    chatUserInfo.account,
                    "温馨提示：消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。"
                )
                true
            }

            else -> false
        }
        return showError
    }
}
