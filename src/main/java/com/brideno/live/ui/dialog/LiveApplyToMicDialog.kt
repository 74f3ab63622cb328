/*
 * Center popup that asks the host to accept or refuse a user's request to take a mic seat. show()
 * skips users whose request dialog is still attached, tracked by id in a companion queue. Agree
 * checks room membership off the main thread, then on Main either agrees through SeatApplyManager
 * or toasts that the user left. Reject and the close icon both dismiss; reject then also refuses.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.brideno.common.logcat.Logger
import com.brideno.live.sdk.rtm.ChatRoomManager
import com.brideno.live.ui.helper.SeatApplyManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.AvatarBinding
import image.ImageLoader
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.UserInfo2
import tang.hlcc.chuchu.R
import kotlinx.coroutines.Dispatchers
import app.toast.ToastUtils

/**
 * 主播端上麦弹窗
 * @param context Context
 * @param applyUserInfo UserInfo2
 * @param hostSeatManager SeatApplyManager
 */
@SuppressLint("ViewConstructor")
class LiveApplyToMicDialog(context: Context, private val applyUserInfo: UserInfo2, val hostSeatManager: SeatApplyManager) : CenterPopupView(context) {
    /**
     * pendingIds is in the companion object, so it is shared by every instance of this dialog.
     */
    companion object {

        // 正在显示申请弹窗的用户 id，避免重复弹出
        private val pendingIds = ArrayDeque<String>(4)

        /**
         * 显示上麦申请弹窗
         * @param context Context
         * @param applyUserInfo UserInfo2
         * @param helper SeatApplyManager
         */
        fun show(context: Context, applyUserInfo: UserInfo2, helper: SeatApplyManager) {
            // For example, a second request from a user whose dialog is still attached returns
            // here without showing anything.
            if (pendingIds.contains(applyUserInfo.userId)) {
                return
            }
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(LiveApplyToMicDialog(context, applyUserInfo, helper)).show()
            // The id is recorded only after the popup has been built and shown; it is released in
            // onDetachedFromWindow.
            pendingIds.add(applyUserInfo.userId)
        }
    }


    private suspend fun doAgreeAction() {
        // If the applicant has already left the live room, only a toast is shown and nothing is
        // agreed. dismiss() follows in both cases.
        ChatRoomManager.isMemberInRoom(applyUserInfo.userId).let {
            // The switch to Main is needed because this runs in a coroutine launched on
            // Dispatchers.IO, while the toast, agreeApply and dismiss all touch the UI.
            withContext(Dispatchers.Main) {
                if (!it) {
                    ToastUtils.showShortToast(context.getString(R.string.live_text_user_leave_live))
                } else {
                    hostSeatManager.agreeApply(applyUserInfo)
                }
                dismiss()
            }
        }
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    private fun onRejectClick(view: View) {
        // dismiss() runs before rejectApply, unlike the agree path, which calls it afterwards.
        dismiss()
        hostSeatManager.refuseApply(applyUserInfo)
    }

    private fun onAgreeClick(view: View) {
        // The membership lookup runs on the IO dispatcher inside this popup's lifecycleScope.
        lifecycleScope.launch(Dispatchers.IO) {
            doAgreeAction()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Binds contentView with AvatarBinding to reach the avatar, the label and the three action
        // controls.
        with(AvatarBinding.bind(contentView)) {
            secondIcon.setOnClickListener {
                onDismissClick(it)
            }
            ImageLoader.load(context, applyUserInfo.avatar, ivAvatar)
            // The live_text_apply format string receives the applicant's user name.
            tvInvitTomicUser.text = String.format(context.getString(R.string.live_text_apply), applyUserInfo.userName)
            thirdText.text = "拒绝"
            thirdText.setOnClickListener {
                onRejectClick(it)
            }
            firstText.text = "同意"
            firstText.setOnClickListener {
                onAgreeClick(it)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_apply_to_mic
    }

    override fun getMaxWidth(): Int {
        // Lets the dialog widen up to the full app width.
        return XPopupUtils.getAppWidth(context)
    }

    override fun onDetachedFromWindow() {
        // Freeing the id on detach lets a later request from the same user show a new dialog; the
        // log then records how many ids remain.
        pendingIds.remove(applyUserInfo.userId)
        super.onDetachedFromWindow()
        Logger.verbose("${pendingIds.size}")
    }
}
