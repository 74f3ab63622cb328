/*
 * Facade over AgoraRtcManager and ChatRoomManager for live rooms. In the main process,
 * initLifecycle sets up the RTC engine and chat-room observers when an activity is created while
 * none are alive. The join methods configure audio and video, join the RTC channel, then set the
 * room listener before entering the chat room. activeCount is shared state counting activities
 * that have been created but not yet destroyed.
 */
package live.rtc

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import model.ChatRoom
import model.UserInfo2
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.brideno.live.sdk.rtm.ChatRoomManager
import io.agora.rtc2.IRtcEngineEventHandler
import message.BaseMessage
import message.HostStatusMessage
import room.ChatRoomListener as RtmListener
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 直播间管理器：用于处理直播流连接等相关操作
 */
object LiveRoomManager {

    /**
     * 判断当前进程是否为主进程
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        // A missing ActivityManager, or a pid not found among the running processes, counts as not
        // the main process. The match is the main process only when its name equals the package
        // name.
        val activityManager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (activityManager == null) return false
        for (processInfo in activityManager.runningAppProcesses) {
            if (processInfo.pid == pid) {
                return context.applicationInfo.packageName == processInfo.processName
            }
        }
        return false
    }

    /**
     * 维护活动 Activity 计数
     */
    @Volatile var activeCount: AtomicInteger = AtomicInteger(0)

    /**
     * 初始化应用级生命周期监听（仅主进程）
     */
    fun initLifecycle(app: Application, appId: String) {
        if (!isMainProcess(app)) return
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val count = activeCount.incrementAndGet()
                // The count rises on each create and falls on each destroy. Initialisation
                // therefore runs again whenever every activity has been destroyed and a new one is
                // created (count 1, 0, 1).
                if (count <= 1) {
                    // 首个 Activity 创建，加载时执行一次
                    AgoraRtcManager.initialize(app, appId)
                    ChatRoomManager.registerObservers()

                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activeCount.decrementAndGet()
            }
        })
    }

    fun loginRtm(userId: String, onResult: (Boolean) -> Unit) {
        // Forwards userId and onResult unchanged to ChatRoomManager.kickMember.
        ChatRoomManager.kickMember(userId, onResult)
    }

    /**
     * Leaves the RTC channel before exiting the chat room; each uses its own id from roomInfo.
     */
    fun leaveRoom(roomInfo: ChatRoom) {
        AgoraRtcManager.leaveChannel(roomInfo.channelId)
        ChatRoomManager.exitRoom(roomInfo.chatRoomId)
    }

    /**
     * 预加载频道。
     * @param token 频道 token
     * @param channelName 频道名
     */
    fun joinChannel(token: String, channelName: String, uid: Int): Int {
        // Only preloads the channel; the int result comes straight from preloadChannel.
        return AgoraRtcManager.preloadChannel(token, channelName, uid)

    }

    fun isRtmLoggedIn(userId: String): Boolean {
        return ChatRoomManager.isMemberInRoom(userId)
    }

    fun muteChannel(channelId: String, isLocalMuted: Boolean) {
        AgoraRtcManager.updateChannelOptions(channelId, isLocalMuted)
    }

    fun sendMessageToAccounts(message: BaseMessage, accounts: List<String>): BaseMessage {
        return ChatRoomManager.sendAttachmentMessage(message, accounts)
    }

    fun sendMessage(msg: HostStatusMessage): HostStatusMessage {
        // Sends to an empty account list and returns the message passed in, not the value returned
        // by sendAttachmentMessage.
        ChatRoomManager.sendAttachmentMessage(msg, ArrayList())
        return msg
    }

    fun buildMessage(isText: Boolean, content: String, userInfo: UserInfo2): HostStatusMessage {
        return ChatRoomManager.sendTextMessage(isText, content, userInfo);
    }

    /**
     * 加入直播间（以房主 ID 加入 RTC 频道）
     */
    fun joinRoom(roomInfo: ChatRoom, userInfo: UserInfo2, eventHandler: IRtcEngineEventHandler?, rtmListener: RtmListener) {
        // Speaker and video are switched on first. Integer.parseInt(ownerId) then throws
        // NumberFormatException for a non-numeric id before any channel or room is joined. The
        // broadcaster flag is always true here.
        AgoraRtcManager.setSpeakerphone(true)
        AgoraRtcManager.enableVideo()

        // 加入 RTC 频道；如提供 IRtcEngineEventHandler，可用于接收回调
        AgoraRtcManager.joinChannel(
            roomInfo.channelToken,
            roomInfo.channelId,
            Integer.parseInt(roomInfo.ownerId),
            true,
            eventHandler
        )
        // 登录IM聊天室
        ChatRoomManager.setRoomListener(rtmListener)
        ChatRoomManager.enterRoom(roomInfo.chatRoomId, userInfo)
    }

    /**
     * 加入直播间（以当前用户 ID 加入 RTC 频道）
     */
    fun joinRoomWithFlag(roomInfo: ChatRoom,
                         userInfo: UserInfo2,
                         eventHandler: IRtcEngineEventHandler?,
                         rtmListener: RtmListener,
                         isBroadcaster: Boolean) {
        // Same steps as joinRoom, but the RTC uid is the current user's parsed id and the
        // broadcaster flag comes from isBroadcaster.
        AgoraRtcManager.setSpeakerphone(true)
        AgoraRtcManager.enableVideo()

        // 加入 RTC 频道
        AgoraRtcManager.joinChannel(
            roomInfo.channelToken,
            roomInfo.channelId,
            Integer.parseInt(userInfo.userId),
            isBroadcaster,
            eventHandler
        )
        // 登录IM聊天室
        ChatRoomManager.setRoomListener(rtmListener)
        ChatRoomManager.enterRoom(roomInfo.chatRoomId, userInfo)
    }

    fun loginRtmWithFlag(userId: String, muteAll: Boolean, onResult: (Boolean) -> Unit) {
        // Forwards userId, muteAll and onResult unchanged to ChatRoomManager.muteMember.
        ChatRoomManager.muteMember(userId, muteAll, onResult)
    }

}
