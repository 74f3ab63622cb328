package room

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import message.HostStatusMessage
import message.RewardGiftMessage
import message.SeatOperationMessage
import message.UserInfoMessage
import model.UserInfo2

/**
 * What happens in the IM chat room of the live room that is entered (ChatRoomManager and its
 * observers). Each event does nothing unless overridden.
 */
interface ChatRoomListener {

    /**
     * This user entered the room as member.
     */
    fun onEnterChatRoomSuccess(userInfo: UserInfo2, member: ChatRoomMember) {
    }

    fun onOnlineCountChanged(count: Int) {
    }

    fun onUserEnter(userInfo: UserInfo2) {
    }

    /**
     * Accounts that came into the room.
     */
    fun onUsersOnline(accounts: List<Int>) {
    }

    /**
     * Accounts that left the room.
     */
    fun onUsersJoined(accounts: List<Int>) {
    }

    fun onAccountsUpdated(accounts: List<Int>) {
    }

    fun onMemberUpdated(userInfo: UserInfo2, member: ChatRoomMember) {
    }

    fun onUsersMuted(targetUids: ArrayList<String>) {
    }

    fun onUsersUnmuted(targetUids: ArrayList<String>) {
    }

    /**
     * The accounts were removed from the room; reason says why.
     */
    fun onUsersKicked(targetUids: ArrayList<String>, reason: String) {
    }

    /**
     * A chat line (text, tip or gift notice).
     */
    fun onAttachmentReceived(attachment: HostStatusMessage) {
    }

    fun onRewardReceived(rewardInfo: RewardGiftMessage) {
    }

    /**
     * A mic-seat command (invite, apply, agree, refuse, …).
     */
    fun onSeatInfoChanged(seatInfo: SeatOperationMessage) {
    }

    fun onWishGiftUpdate(wishGiftUpdateMsg: UserInfoMessage) {
    }
}
