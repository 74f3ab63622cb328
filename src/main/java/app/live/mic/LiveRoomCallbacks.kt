package app.live.mic

import android.content.Context
import android.view.View
import com.brideno.live.mvp.bean.WishGift
import model.UserInfo2

/**
 * live房间回调
 */
interface LiveRoomCallbacks :
    RoomCallback, AvatarClickCallback {

    /**
     * Default no-op bodies let implementers override only the callbacks they use.
     */
    override fun onAvatarClick(view: View) {
        // onAvatarClick
    }

    fun setMicEnabled(enabled: Boolean) {
        // setMicEnabled
    }

    fun showToast(content: String) {
        // showToast
    }

    fun onInviteClick(view: View) {
        // onInviteClick
    }

    /**
     * No default body, so every implementer must provide this one.
     */
    fun onWishGiftClick(view: View, gift: WishGift, position: Int)
    fun onWishClick(view: View) {
        // onWishClick
    }

    fun onClose() {
        // close
    }

    override fun onRefresh() {
        // refresh
    }

    override fun onLeave() {
        // leave
    }

    /**
     * A nickname tapped in the chat list opens that user's card.
     */
    override fun onUserClick(context: Context, userId: String) {
        onUserProfileClick(context, userId)
    }

    override fun onChatAreaClick() {
    }

    fun onUserProfileClick(context: Context, userId: String) {
    }

    fun onOpenUserCard(context: Context, userInfo: UserInfo2) {
    }

    fun onUserItemClick(view: View, item: UserInfo2) {
    }

    fun onRegardClick(view: View, userInfo: UserInfo2) {
    }

    /** Host only: removes the user from the room. */
    fun removeUserFromSeat(context: Context, userInfo: UserInfo2) {
    }

    /** Host only: invites the user onto a mic seat. */
    fun doInviteUpSeat(context: Context, userInfo: UserInfo2) {
    }

    /** Host only: mutes or unmutes the user in the chat room. */
    fun setUserMuted(context: Context, muted: Boolean, userInfo: UserInfo2) {
    }
}
