/*
 * Wraps the NetEase IM chat room service as one shared object that enters and leaves a room, sends
 * custom and text messages, mutes, kicks and looks up members, and tracks the online count. Its
 * state lives in roomInfo, listener and onlineCount. enterRoom fills roomInfo from the join
 * result, and the member and send calls read the room id from it, so those calls belong between a
 * successful enter and exitRoom. The expected order is registerObservers and setRoomListener, then
 * enterRoom; exitRoom clears the listener, so it has to be set again before the next enter. Most
 * calls are asynchronous and deliver results to callbacks, while pullMessageHistory and
 * isMemberInRoom block on syncRequest.
 */
package com.brideno.live.sdk.rtm

import model.UserInfo2
import app.message.attachment.AttachmentParser
import app.message.attachment.CompositeAttachmentParser
import app.user.GuestUserInfo
import com.brideno.common.logcat.Logger
import com.netease.nimlib.sdk.NIMChatRoomSDK
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.chatroom.model.MemberOption
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.util.api.RequestResult
import status.OnlineStatusObserver
import message.BaseMessage
import message.HostStatusMessage
import callback.ChatRoomInfoCallback
import callback.ChatRoomMembersCallback
import callback.EnterChatRoomCallback
import callback.VoidResultCallback
import room.ChatRoomListener
import room.KickOutObserver
import room.ReceiveObserver
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

object ChatRoomManager {
    /**
     * Set only by a successful enter and cleared on exit; null means no room is joined, which
     * makes fetchRoomInfo do nothing.
     */
    var roomInfo: ChatRoomInfo? = null
        private set
    var listener: ChatRoomListener? = null
        private set
    /**
     * Last online count from the server, clamped to zero or more and reset to 0 by exitRoom.
     */
    private val onlineCount = AtomicInteger(0)
    private val chatRoomService: ChatRoomService by lazy {
        NIMClient.getService<ChatRoomService>(ChatRoomService::class.java)
    }
    /**
     * Each observer is created once, lazily, so registerObservers always hands the SDK the same
     * instances.
     */
    private val receiveObserver by lazy {
        ReceiveObserver()
    }
    private val kickOutObserver by lazy {
        KickOutObserver()
    }
    private val onlineStatusObserver by lazy {
        OnlineStatusObserver()
    }

    private fun fetchRoomInfo(callback: (ChatRoomInfo) -> Unit) {
        // Without a joined room there is no id to query, so the callback is never invoked.
        roomInfo ?: return
        NIMChatRoomSDK.getChatRoomService().fetchRoomInfo(roomInfo!!.roomId)
            .setCallback(object : ChatRoomInfoCallback() {
                override fun onSuccess(result: ChatRoomInfo) {
                    callback(result)
                }
            })
    }

    fun enterRoom(roomId: String, userInfo: UserInfo2) {
        // Registered here and removed in exitRoom, so the parser lives exactly as long as the room
        // session.
        CompositeAttachmentParser.addParser(AttachmentParser)
        var data = EnterChatRoomData(roomId)
        // The full profile goes into extension, which fromMember later reads back; notifyExtension
        // carries a shorter four-key subset.
        data.extension = ChatRoomUserMapper.toExtensionMap(userInfo)
        data.notifyExtension = ChatRoomUserMapper.toNotifyExtensionMap(userInfo)
        // 进入聊天室，失败时最多重试 6 次
        chatRoomService.enterChatRoomEx(data, 6)
            .setCallback(object : EnterChatRoomCallback() {
                override fun onSuccess(result: EnterChatRoomResultData) {
                    listener?.onEnterChatRoomSuccess(
                        ChatRoomUserMapper.fromMember(result.member),
                        result.member
                    )
                    // roomInfo must be assigned before refreshOnlineCount, because fetchRoomInfo
                    // returns early while it is null; the listener above runs before this line, so
                    // it still sees the previous roomInfo.
                    roomInfo = result.roomInfo
                    refreshOnlineCount()
                }
            })
    }

    /**
     * Subscribes the three observers with the register flag set to true; call it before enterRoom
     * so events from the session reach them.
     */
    fun registerObservers() {
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(receiveObserver, true)
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeKickOutEvent(kickOutObserver, true)
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeOnlineStatus(onlineStatusObserver, true)
    }

    /**
     * Removes userId from the current room; onResult gets true on success and false on any
     * failure.
     */
    fun kickMember(userId: String, onResult: (Boolean) -> Unit) {
        NIMChatRoomSDK.getChatRoomService()
            .kickMember(roomInfo?.roomId.toString(), userId, mapOf("userId" to userId))
            .setCallback(object : VoidResultCallback() {
                override fun onSuccess(result: Void?) {
                    onResult(true)
                }

                override fun onFailed(errorCode: Int) {
                    Logger.info("code==$errorCode")
                    // Failure codes are logged and then passed through onException with no
                    // throwable, so both failure paths end in onResult(false).
                    onException(null)
                }

                override fun onException(exception: Throwable?) {
                    exception?.printStackTrace()
                    onResult(false)
                }
            })
    }

    fun exitRoom(roomId: String) {
        // The listener and roomInfo are cleared below, so later member and send calls have no room
        // id until the next enterRoom.
        onlineCount.set(0)
        chatRoomService.exitChatRoom(roomId)
        CompositeAttachmentParser.removeParser(AttachmentParser)
        listener = null
        roomInfo = null
    }

    /**
     * Adds userId to the room's muted list or removes it, depending on mute; onResult reports only
     * whether the request succeeded.
     */
    fun muteMember(userId: String, mute: Boolean, onResult: (Boolean) -> Unit) {
        val member = MemberOption(roomInfo?.roomId.toString(), userId)
        NIMChatRoomSDK.getChatRoomService().markChatRoomMutedList(mute, member)
            .setCallback(object : RequestCallback<ChatRoomMember> {
                override fun onSuccess(result: ChatRoomMember?) {
                    onResult(true)
                }

                override fun onFailed(code: Int) {
                    onResult(false)
                }

                override fun onException(exception: Throwable?) {
                    onResult(false)
                }

            })
    }

    fun refreshOnlineCount() {
        fetchRoomInfo {
            // Negative counts are clamped, so -2 becomes 0 while 35 stays 35, and the stored value
            // is what the listener receives.
            onlineCount.set(it.onlineUserCount.coerceAtLeast(0))
            listener?.onOnlineCountChanged(onlineCount.get())
        }
    }

    /**
     * Blocks the calling thread until the SDK answers, returning up to limit messages (10 by
     * default) older than time in roomId.
     */
    fun pullMessageHistory(
        time: Long,
        roomId: String,
        limit: Int = 10
    ): RequestResult<List<ChatRoomMessage>> {
        return NIMClient.syncRequest(
            NIMChatRoomSDK.getChatRoomService().pullMessageHistoryEx(
                roomId,
                time,
                limit,
                QueryDirectionEnum.QUERY_OLD
            )
        )
    }

    /**
     * Looks up one member asynchronously; when the server returns no match, onResult is never
     * called, so callers cannot count on a reply.
     */
    fun fetchMember(userId: String, onResult: (ChatRoomMember) -> Unit) {
        NIMChatRoomSDK.getChatRoomService()
            .fetchRoomMembersByIds(roomInfo?.roomId.toString(), listOf(userId))
            .setCallback(object : ChatRoomMembersCallback() {
                override fun onSuccess(result: List<ChatRoomMember>) {
                    if (result.isEmpty()) {
                        return
                    }
                    onResult(result.first())

                }
            })
    }

    /**
     * Blocking membership check. It returns true only when the request code is 200 and at least
     * one member came back; a null or empty list, or any other code, gives false.
     */
    fun isMemberInRoom(userId: String): Boolean {
        // 同步拉取聊天室成员信息
        val result = NIMClient.syncRequest(
            NIMChatRoomSDK.getChatRoomService()
                .fetchRoomMembersByIds(roomInfo?.roomId.toString(), listOf(userId))
        )
        Logger.info(result.toString())
        if (result.code == 200) {
            if (result.data?.isNullOrEmpty() == false) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Sends the custom attachment to the current room, limited to accounts when that list is
     * non-empty. The input is returned at once, and the send outcome is only logged.
     */
    fun sendAttachmentMessage(
        attachmentMessage: BaseMessage,
        accounts: List<String>
    ): BaseMessage {
        val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(
            roomInfo?.roomId.toString(),
            attachmentMessage
        )
        if (!accounts.isNullOrEmpty()) {
            message.toAccounts = accounts
        }
        chatRoomService.sendMessage(message, false).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(result: Void?) {
                Logger.info("onSuccess")
            }

            override fun onFailed(code: Int) {
                Logger.info("onFailed")
            }

            override fun onException(exception: Throwable?) {
                Logger.info("onException")
            }
        })
        return attachmentMessage
    }

    /**
     * Wraps content in a HostStatusMessage and sends it with anti-spam checking turned on.
     * userInfo must be a GuestUserInfo, or the cast throws ClassCastException before anything is
     * sent.
     */
    fun sendTextMessage(
        isSpeaker: Boolean,
        content: String,
        userInfo: UserInfo2
    ): HostStatusMessage {
        val host = HostStatusMessage(isSpeaker, content, userInfo as GuestUserInfo)
        val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(
            roomInfo?.roomId.toString(),
            host
        )
        val option = NIMAntiSpamOption()
        option.enable = true
        // The anti-spam content is a JSON object that carries type 1 and the raw text under data.
        val jsonObject = JSONObject();
        jsonObject.put("type", 1)
        jsonObject.put("data", content)
        option.content = jsonObject.toString()
        message.setNIMAntiSpamOption(option)
        chatRoomService.sendMessage(message, false).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(result: Void?) {
                Logger.info("onSuccess")
            }

            override fun onFailed(code: Int) {
                Logger.info("onFailed")
            }

            override fun onException(exception: Throwable?) {
                Logger.info("onException")
            }
        })
        // Returned immediately, before the send completes.
        return host
    }

    /**
     * exitRoom clears this, so set it again before each enterRoom to receive the join and online
     * count callbacks.
     */
    fun setRoomListener(listener: ChatRoomListener) {
        this.listener = listener
    }


}
