package com.stone.destiny.activity.communicate

import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import com.google.gson.JsonParser
import com.brideno.common.ext.setVisibleAnimated
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.RxBus.CallReturnInfo
import com.stone.destiny.utils.RxBus.MessageViewInfo
import com.stone.destiny.utils.RxBus.MessageViewType
import com.stone.destiny.utils.RxBus.SystemMessageInfo
import com.stone.destiny.utils.RxBus.SystemMessageType2
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_text_chat.*
import toast.ToastUtils
import tools.ImageCompressUtils
import app.support.ViewUtils
import java.io.File
import java.net.URL

class TextChatActivity : BaseActivity() {
    var viewCache24: MutableMap<Int, View> = LinkedHashMap()
    private var autoScroll = true
    private var blockCount = 0
    private var hasNewMessage = false
    private var hasLoaded = false
    private var inputHeight = 0
    private var guardDayCount = 0
    private var touchDownY = 0f
    private var mediaRecorder: MediaRecorder? = null
    private var isRecordingVisible = false
    private var customerServiceMode = false
    private var isAnimationEnabled = true
    private lateinit var chatUserInfo: NimUserInfo
    private lateinit var textChatAdapter: ChatMessageAdapter
    private lateinit var cameraFileUri: Uri
    private lateinit var mediaFile: File
    private val cameraRequestCode: Int
    private val albumRequestCode: Int

    // 聊天消息列表
    private val messageList: ArrayList<IMMessage> = ArrayList()

    private val animationQueue = ArrayDeque<URL>()

    companion object {
        private const val BACK_MAIN_KEY = "back_main"
        private const val CUSTOMER_SERVICE_KEY = "customer_service"
        private const val CHANNEL_NAME_KEY = "channel_name"
        const val GUARD_CONDUCT_TAG = "<[guard_conduct]>"
        const val INFO_TYPE = "info"

        // Kept in the companion, so one value is shared by every instance of this screen.
        private var sessionAccount = ""
    }

    private fun handleGuardEvent(info: MessageViewInfo) {
        LogUtils.d("info.animationUrl = ${info.animationUrl}")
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
                if (msg.sessionId != chatUserInfo.account) return
                val iterator = messageList.iterator()
                var message: IMMessage
                while (iterator.hasNext()) {
                    message = iterator.next()
                    if (msg.uuid != message.uuid) continue
                    // Leave the loop right after removing, because the iterator is never advanced
                    // once the list has changed.
                    messageList.remove(message)

                    textChatAdapter.addItems(messageList)
                    rvMessageList.smoothScrollToPosition(textChatAdapter.itemCount)
                    // Refresh the item just before the last adapter position once the removal has
                    // been applied.
                    textChatAdapter.notifyItemChanged(textChatAdapter.itemCount - 2)
                    break
                }
            }

            MessageViewType.TIP -> {
                val msg = info.imMessage ?: return
                if (msg.sessionId != chatUserInfo.account) return
                messageList.add(msg)
                rvMessageList.smoothScrollToPosition(textChatAdapter.itemCount)
                lastItemIndex = textChatAdapter.itemCount - 2
                textChatAdapter.notifyItemChanged(lastItemIndex)
            }

            else -> {}
        }

    }

    private fun onCallRecordEvent(info: CallReturnInfo) {
        val account = info.userInfo?.account
        // Only call records with the peer of this screen are added.
        if (account != chatUserInfo.account) return
        // A message supplied with the event is used as is; otherwise a local text message is built
        // with the end marker for the call type and the call details as remote extension.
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
                    "call_source" to CallService.callSource()?.name
                )
                setRemoteExtension(map)
            }
        messageList.add(message)
        rvMessageList.smoothScrollToPosition(textChatAdapter.itemCount)
        lastItemIndex = textChatAdapter.itemCount - 2
        textChatAdapter.notifyItemChanged(lastItemIndex)
    }

    // 相机或相册返回的图片作为图片消息发送
    private fun onImageResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) return
        // Request codes other than camera and album are ignored.
        val uri: Uri? = if (requestCode == cameraRequestCode) {
            cameraFileUri
        } else {
            if (requestCode != albumRequestCode) return
            val selectedUri = Uri.parse(data?.getSerializableExtra("file") as String)
            val file = FileUtils.uriToFile(selectedUri) ?: return
            // The picked image is copied into a new file named by the current time, so later picks
            // never reuse the same file.
            val albumFile = FileUtils.createFile("album_result_${System.currentTimeMillis()}.jpg")
            FileUtils.copyFile(file, albumFile)
            FileUtils.fileToUri(albumFile)
        }
        ImageCompressUtils.compress({ uri }, { uploadFile: File ->
            val message = MessageBuilder.createImageMessage(
                chatUserInfo.account, SessionTypeEnum.P2P, uploadFile
            )
            // The tip state is passed along so sending can take the visible chat tip into account.
            sendMessage(message, tipHidden = tvChatTip.visibility == View.GONE)
        })
    }

    /**
     * 处理拉黑与系统通知
     */
    private fun mone(info: SystemMessageInfo) {
        val msg = info.message ?: return
        when (info.type) {
            SystemMessageType2.SYSTEM -> {
                val title = msg.get("messageTitle").asString
                // Only a system message with this exact title re-checks the block state; any other
                // title is ignored.
                if (title != "发放通知") return
                updateUserIsBlocked(null)
            }

            SystemMessageType2.BLOCK -> {
                val fromIdJson = msg.get("expandField").asString
                val fromUserId = JsonParser.parseString(fromIdJson).asJsonObject
                val asString = fromUserId.get("userId").asString
                // Block notices about other users are ignored.
                if (asString != chatUserInfo.account) return

                when (msg.get("messageTitle").asString) {
                    "拉黑通知" -> {
                        // Block and removal notices change the count by the same step, so one of
                        // each cancels out.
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

    private fun playGuardAnimation() {
        // Only one animation plays at a time; while one is running the URL stays queued.
        if (isAnimationEnabled && !svgaGuardAnimation.isAnimating) {
            // An empty queue ends the chain.
            val url = animationQueue.removeFirstOrNull() ?: return
            SVGAParser(this).decodeFromURL(url, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    startGuardAnimation(videoItem)
                }

                override fun onError() {
                    onGuardAnimationFailed()
                }
            })
        }
    }

    private fun checkMessageLimit(): Boolean {
        // Any early false here lets the message through without counting.
        if (!UserManager.isLimitEnabled()) return false
        // 客服/男生
        if (customerServiceMode || UserManager.userInfo?.sex == "M") return false
        if (!isBlocked) return false
        // 不在线
        if (!isOnline) return false
        // 未读消息比例限制
        if (tvNoReadRate.text.toString().toFloat() > maxUnreadRatio) return false

        // 筛选出可以限制聊天数的消息（从最新的开始）
        val list = mutableListOf<IMMessage>()
        messageList.apply {
            // Walk a copy newest first, so list[0] below is the most recent message that counts
            // toward the limit.
            for (m in ArrayList(this).reversed()) {
                // Custom messages are classed by attachment: image and audio keep their type, any
                // other attachment is judged as text.
                val type = m.run {
                    if (msgType == MsgTypeEnum.custom) {
                        when (attachment) {
                            is ImageAttachment -> MsgTypeEnum.image
                            is AudioAttachment -> MsgTypeEnum.audio
                            else -> MsgTypeEnum.text
                        }
                    } else msgType
                }
                // Tips, friend-request replies and gift or call markers do not count; every other
                // message does.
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

        val msgCount = guardDayCount
        // Returning true means the send is refused. Example with guardDayCount 3: two counted
        // messages with the newest from us refuses, and three or more counted messages pass only
        // if the peer sent one of the newest three. With guardDayCount 0, any non-empty list is
        // refused.
        if (list.size < msgCount && list[0].fromAccount != chatUserInfo.account) {
            ToastUtils.show("对方消息接收达到上限")
            return true
        } else if (list.size >= msgCount) {
            val dropLast = list.take(msgCount)
            for (m in dropLast) {
                if (m.fromAccount == chatUserInfo.account) return false
            }
            ToastUtils.show("对方消息接收达到上限")
            return true
        }
        return false
    }

    private var isOnline = false

    private var lastItemIndex = -1


    private var isFriendPending = false

    private var isBlocked = false
    private var maxUnreadRatio = 0f

    private fun updateAdapterVisibility() {
        if (isFriendPending) {
            rvFriendTip.visibility = View.VISIBLE
            textChatAdapter.restBottom(false)
        } else {
            rvFriendTip.visibility = View.GONE
            textChatAdapter.restBottom(true)
        }
    }


    private fun onRecordTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!CallService.isCalling()) {
                    startRecording(event)
                }
            }

            MotionEvent.ACTION_UP -> {
                // No recorder means recording never started or was already cancelled by a swipe,
                // so the release sends nothing.
                mediaRecorder ?: return true
                if (!CallService.isCalling()) {
                    sendVoiceMessage()
                } else {
                    ToastUtils.showTip("通话中，请结束通话后再试")
                }
            }
            // 手指移动事件
            MotionEvent.ACTION_MOVE -> {
                if (!CallService.isCalling()) {
                    cancelRecordingOnSwipe(event)
                }
            }

            else -> return false
        }
        return true
    }

    // 上滑超过 200 像素时取消录音并删除录音文件
    private fun cancelRecordingOnSwipe(event: MotionEvent) {
        // Distance is measured upward from the touch-down point. Example: down at 900 and moved to
        // 690 gives 210, which cancels.
        if (touchDownY - event.y < 200f) return
        iv_guardian.visibility = View.VISIBLE
        stopRecorder()
        mediaFile.delete()
    }

    private fun setRecordingVisible(visible: Boolean) {
        isRecordingVisible = visible
        // The guardian icon shows only when neither the recorder nor the soft keyboard is on
        // screen.
        iv_guardian.isVisible = !visible && !ViewUtils.isSoftInputShowing(this)
        fl_recorder.setVisibleAnimated(visible, 50L)

        if (visible) {
            ViewUtils.hideSoftInput(this)
            // Posted so the scroll runs after the recorder panel has changed the layout.
            rvMessageList.post { rvMessageList.smoothScrollToPosition(textChatAdapter.itemCount) }
        }
    }

    private fun showClearHistoryDialog() {
        DialogHelper.showChooseDialog(this, "是否清空当前会话的本地聊天记录", "清空", {
            NIMClient.getService(MsgService::class.java).clearChattingHistory(
                chatUserInfo.account, SessionTypeEnum.P2P, false
            )
            // 更新最近会话列表
            val sessionId = SessionTypeEnum.P2P
            // The recent-contact entry is updated with an empty message at the current time so it
            // no longer shows the cleared messages.
            val emptyMessage = MessageBuilder.createEmptyMessage(
                chatUserInfo.account, sessionId, System.currentTimeMillis()
            )
            NIMClient.getService(MsgService::class.java).updateRecentByMessage(emptyMessage, true)
            setChatLocked(true)
            messageList.clear()
            textChatAdapter.addItems(messageList)
            // 重新设置加载状态
            textChatAdapter.loadState = ChatMessageAdapter.LoadState.LOADING
            // An empty message at the current time serves as the anchor to load history from.
            val lastMsg = MessageBuilder.createEmptyMessage(
                chatUserInfo.account, sessionId, System.currentTimeMillis()
            )
            loadHistoryFrom(lastMsg)
        }, "取消")
    }


}
