/*
 * Shows a room user's avatar and a fixed on-mic prompt in a centered popup with close, cancel and
 * confirm controls, and runs the supplied Runnable on confirm. show() builds the popup through
 * XPopup with no shadow and with outside-touch and back-press dismissal turned off, so a button
 * press is the only way out. onCreate binds the layout, loads the avatar from roomUserInfo and
 * wires each control to its handler.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import model.UserInfo2
import app.binding.AvatarBinding
import image.ImageLoader
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import tang.hlcc.chuchu.R
import com.lxj.xpopup.util.XPopupUtils

@SuppressLint("ViewConstructor")
class LiveAudienceApplyMicDialog(
    context: Context,
    private val roomUserInfo: UserInfo2,
    private val runnable: Runnable
) : CenterPopupView(context) {

    companion object {

        /**
         * Returns the dialog view rather than the BasePopupView from show(), so callers keep this
         * instance; isDestroyOnDismiss(false) keeps XPopup from destroying it on dismiss.
         */
        fun show(context: Context, roomUserInfo: UserInfo2, runnable: Runnable): LiveAudienceApplyMicDialog {
            val view = LiveAudienceApplyMicDialog(context, roomUserInfo, runnable)
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(view)
                .show()

            return view
        }

    }

    /**
     * Like onCancelClick, this only dismisses and never touches runnable, so the close icon and
     * cancel text behave alike.
     */
    private fun AvatarBinding.onCloseClick(it: View) {
        dismiss()
    }

    private fun AvatarBinding.onCancelClick(it: View) {
        dismiss()
    }

    /**
     * Only the confirm button runs the callback; close and cancel skip it. The callback runs
     * before dismiss().
     */
    private fun AvatarBinding.onConfirmClick(it: View) {
        runnable.run()
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        // Binds to the content view inflated from getImplLayoutId(); the view IDs come from that
        // layout.
        val binding = AvatarBinding.bind(contentView)
        // 关闭按钮
        binding.secondIcon.setOnClickListener {
            binding.onCloseClick(it)
        }
        // 头像
        ImageLoader.loadImage(context, roomUserInfo.avatar, binding.avatar)
        // 提示语
        binding.secondText.text = "我们一起上麦聊聊吧"

        binding.thirdText.setOnClickListener {
            binding.onCancelClick(it)
        }
        binding.firstText.setOnClickListener {
            binding.onConfirmClick(it)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.live_dialog_invite_tomic

    /**
     * Caps the width at the full app width, so the layout's own width sets the dialog size.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }
}
