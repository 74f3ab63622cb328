package app.live.mic

import android.view.View
import android.widget.CheckedTextView
import model.UserInfo2

/**
 * Taps on the live room's mic button and on the parts of a mic seat. Each does nothing unless
 * overridden.
 */
interface AvatarClickCallback {

    fun onAvatarClick(view: View) {
    }

    fun onNickNameClick(view: View, item: UserInfo2) {
    }

    fun onGiftClick(view: View, item: UserInfo2) {
    }

    fun onDownMicClick(view: View, item: UserInfo2) {
    }

    fun onMuteMicClick(view: CheckedTextView, item: UserInfo2) {
    }

    fun onFlowClick(view: View, item: UserInfo2) {
    }
}
