package room

import com.brideno.live.sdk.rtm.ChatRoomManager
import com.brideno.live.services.UserServiceFacade
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent

/**
 * This user was put out of a chat room: ChatRoomManager's listener hears it as a kick of the
 * user's own account.
 */
class KickOutObserver : Observer<ChatRoomKickOutEvent> {

    override fun onEvent(event: ChatRoomKickOutEvent) {
        ChatRoomManager.listener?.onUsersKicked(arrayListOf(UserServiceFacade.getUserId()), "你已被移出直播间")
    }
}
