package room

import com.brideno.live.sdk.rtm.ChatRoomManager
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import message.HostStatusMessage
import message.RewardGiftMessage
import message.SeatOperationMessage
import message.UserInfoMessage

/**
 * Hands each received chat room message to ChatRoomManager's listener by the kind of its
 * attachment; messages with any other attachment are skipped.
 */
class ReceiveObserver : Observer<List<ChatRoomMessage>> {

    override fun onEvent(messages: List<ChatRoomMessage>) {
        val listener = ChatRoomManager.listener ?: return
        for (message in messages) {
            when (val attachment = message.attachment) {
                is HostStatusMessage -> listener.onAttachmentReceived(attachment)
                is RewardGiftMessage -> listener.onRewardReceived(attachment)
                is SeatOperationMessage -> listener.onSeatInfoChanged(attachment)
                is UserInfoMessage -> listener.onWishGiftUpdate(attachment)
            }
        }
    }
}
