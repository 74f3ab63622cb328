package room

import com.brideno.live.sdk.rtm.ChatRoomManager
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.msg.constant.NotificationType
import message.HostStatusMessage
import message.RewardGiftMessage
import message.SeatOperationMessage
import message.UserInfoMessage

/**
 * Hands each received chat room message (and the IM server's member notices) to ChatRoomManager's
 * listener by the kind of its attachment; messages with any other attachment are skipped.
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
                // The IM server's notices: members came or left, were muted or unmuted.
                is ChatRoomNotificationAttachment -> when (attachment.type) {
                    NotificationType.ChatRoomMemberIn -> listener.onUsersOnline(attachment.targets.map { it.toInt() })
                    NotificationType.ChatRoomMemberExit -> listener.onUsersJoined(attachment.targets.map { it.toInt() })
                    NotificationType.ChatRoomMemberMuteAdd -> listener.onUsersMuted(attachment.targets)
                    NotificationType.ChatRoomMemberMuteRemove -> listener.onUsersUnmuted(attachment.targets)
                }
            }
        }
    }
}
