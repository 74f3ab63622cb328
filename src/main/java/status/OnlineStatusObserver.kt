package status

import com.brideno.live.sdk.rtm.ChatRoomManager
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData

/**
 * Each time the chat room connection is (re)established, the online count is fetched again.
 */
class OnlineStatusObserver : Observer<ChatRoomStatusChangeData> {

    override fun onEvent(data: ChatRoomStatusChangeData) {
        if (data.status == StatusCode.LOGINED) {
            ChatRoomManager.refreshOnlineCount()
        }
    }
}
