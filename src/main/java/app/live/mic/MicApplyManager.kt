/*
 * Tracks the local user's mic state and sends "apply", "agree" or "refuse" seat messages, each
 * addressed only to the passed user's id through LiveRoomManager. Sending an apply moves the state
 * to applying; the on-mic state is set only through setMicState. A main-thread handler delays the
 * audience apply dialog, and dismissDialogs cancels that delay before closing the dialog.
 */
package app.live.mic

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.IntDef
import model.UserInfo2 as RoomUserInfo
import app.toast.ToastUtils
import app.user.GuestUserInfo
import com.brideno.live.ui.dialog.LiveAudienceApplyMicDialog
import com.brideno.live.ui.dialog.LiveInviteToMicDialog
import com.lxj.xpopup.core.BasePopupView
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import live.rtc.LiveRoomManager
import message.SeatOperationMessage

class MicApplyManager {
    /**
     * Lint restricts setMicState arguments to these three constants.
     */
    @IntDef(STATE_NONE, STATE_APPLYING, STATE_ON_MIC)
    @Retention(RetentionPolicy.RUNTIME)
    annotation class MicState

    companion object {
        const val STATE_NONE = -1
        const val STATE_APPLYING = 1
        const val STATE_ON_MIC = 2
    }

    private lateinit var inviteBasePopupView: BasePopupView
    private var audienceApplyMicDialog: LiveAudienceApplyMicDialog? = null

    /**
     * Volatile, so a state written on one thread is seen by isOnMic on another.
     */
    @MicState
    @Volatile
    private var micState = STATE_NONE

    private val handler = Handler(Looper.getMainLooper())

    fun applyForMic(userInfo: RoomUserInfo) {
        // Only the on-mic state blocks a request; while applying, each call sends another apply.
        if (isOnMic()) {
            ToastUtils.showShortToast("上麦中，请勿重复操作")
        } else {
            sendApply(userInfo)
            ToastUtils.showShortToast("已申请")
        }
    }

    fun isOnMic() = micState == STATE_ON_MIC

    fun dismissDialogs() {
        // Clearing pending callbacks first stops a delayed dialog from appearing after dismissal.
        handler.removeCallbacksAndMessages(null)
        audienceApplyMicDialog?.dismiss()
    }

    @Synchronized
    fun showApplyDialogDelayed(
        context: Context, roomUserInfo: RoomUserInfo,
        runnable: Runnable
    ) {
        // Debounce: each call cancels the earlier pending show, so two calls 500 ms apart give one
        // dialog, 1000 ms after the second.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            showAudienceApplyDialog(
                context,
                roomUserInfo,
                runnable
            )
        }, 1000L)
    }

    fun sendAgree(userInfo: RoomUserInfo) {
        val message = SeatOperationMessage(
            "agree",
            userInfo.userId, userInfo.userName,
            GuestUserInfo.createCurrentUser()
        )
        LiveRoomManager.sendMessageToAccounts(message, arrayListOf(userInfo.userId))
    }

    fun sendApply(userInfo: RoomUserInfo) {
        val message = SeatOperationMessage(
            "apply",
            userInfo.userId, userInfo.userName,
            GuestUserInfo.createCurrentUser()
        )
        LiveRoomManager.sendMessageToAccounts(message, arrayListOf(userInfo.userId))
        // Only apply changes local state; agree and refuse leave it unchanged.
        setMicState(STATE_APPLYING)
    }

    fun sendRefuse(userInfo: RoomUserInfo) {
        val message = SeatOperationMessage(
            "refuse",
            userInfo.userId, userInfo.userName,
            GuestUserInfo.createCurrentUser()
        )
        LiveRoomManager.sendMessageToAccounts(message, arrayListOf(userInfo.userId))
    }

    fun showInviteDialog(
        context: Context,
        userInfo: RoomUserInfo
    ) {
        // The popup is built once, with the first call's context and user; later calls reuse it.
        if (!::inviteBasePopupView.isInitialized) {
            inviteBasePopupView =
                LiveInviteToMicDialog.show(context, userInfo, this)
        }
        if (!inviteBasePopupView.isShow()) {
            inviteBasePopupView.show()
        }
    }

    fun setMicState(@MicState state: Int) {
        this.micState = state
    }

    private fun showAudienceApplyDialog(
        context: Context,
        userInfo: RoomUserInfo,
        runnable: Runnable
    ) {
        // The first call only creates the dialog; later calls call show() on the existing instance.
        if (audienceApplyMicDialog != null) {
            audienceApplyMicDialog?.show()
        } else
            audienceApplyMicDialog =
                LiveAudienceApplyMicDialog.show(context, userInfo, runnable)
    }
}
