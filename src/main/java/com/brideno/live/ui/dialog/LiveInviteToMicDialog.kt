/*
 * Answers a mic invite from another user: every control sends one reply through MicApplyManager
 * and then dismisses. firstText sends agree, while secondIcon and thirdText both send refuse.
 * show() disables outside-touch and back-press dismissal, so the dialog cannot close without one
 * of these replies being sent. onCreate binds the layout, loads the inviter's avatar and formats
 * the prompt with the inviter's name.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import model.UserInfo2
import app.binding.AvatarBinding
import app.live.mic.MicApplyManager
import image.ImageLoader
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import tang.hlcc.chuchu.R
import com.lxj.xpopup.util.XPopupUtils

@SuppressLint("ViewConstructor")
class LiveInviteToMicDialog(
    context: Context,
    private val inviteUserInfo: UserInfo2,
    private val helper : MicApplyManager) : CenterPopupView(context) {

    companion object {

        /**
         * Returns the BasePopupView from show(), so the caller can keep it and dismiss it later.
         */
        fun show(context: Context, inviteUserInfo: UserInfo2, helper: MicApplyManager): BasePopupView {
            return XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(LiveInviteToMicDialog(context, inviteUserInfo, helper))
                .show()
        }

    }

    /**
     * Wired to firstText, this is the only handler that sends agree; the reply goes out before
     * dismiss().
     */
    private fun AvatarBinding.onCancelClick(it: View) {
        helper.sendAgree(inviteUserInfo)
        dismiss()
    }

    /**
     * The close icon also sends refuse, so closing the dialog still answers the invite. The helper
     * call runs before dismiss().
     */
    private fun AvatarBinding.onInviteClick(it: View) {
        helper.sendRefuse(inviteUserInfo)
        dismiss()
    }


    /**
     * Bound to thirdText; sends the same refuse reply as the close icon.
     */
    private fun AvatarBinding.onInviteTapClick(it: View) {
        helper.sendRefuse(inviteUserInfo)
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val binding = AvatarBinding.bind(contentView)
        // 关闭按钮
        binding.secondIcon.setOnClickListener {
            binding.onInviteClick(it)
        }
        // 头像
        ImageLoader.loadImage(context, inviteUserInfo.avatar, binding.avatar)
        // 提示语
        binding.secondText.text = String.format(context.getString(R.string.live_text_invit_tomic), inviteUserInfo.userName)

        binding.thirdText.setOnClickListener {
            binding.onInviteTapClick(it)
        }
        binding.firstText.setOnClickListener {
            binding.onCancelClick(it)
        }
    }

    /**
     * Sends no reply, so answers come only from the button handlers above.
     */
    override fun onDismiss() {
        super.onDismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.live_dialog_invite_tomic

    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }
}
