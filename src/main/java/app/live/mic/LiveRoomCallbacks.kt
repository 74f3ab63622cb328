package app.live.mic

import android.view.View
import com.brideno.live.mvp.bean.WishGift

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
}
