/*
 * Announces that a room owner is live, showing the owner's avatar and name, and offers a control
 * that opens the room switcher on that room. show() disables outside-touch and back-press
 * dismissal, so only nameText, which just dismisses, or levelText, which opens the switcher and
 * then dismisses, can close it. The RoomInfo passed to show() supplies both the displayed data and
 * the room handed to the switcher.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import model.ChatRoom
import image.ImageLoader
import app.binding.AvatarItemBinding as ItemAvatarBinding
import com.brideno.common.ext.debounce as setDebouncedClickListener
import app.binding.AvatarItemBinding
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.services.DiamondServiceFacade
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import tang.hlcc.chuchu.R
import com.lxj.xpopup.util.XPopupUtils

/**
 * 提示直播，点击跳转到直播间
 */
@SuppressLint("ViewConstructor")
class NotConsumedDialog(context: Context, private val liveListDTO: RoomInfo) : CenterPopupView(context) {

    companion object {

        /**
         * Returns the BasePopupView so the caller can dismiss it itself.
         */
        fun show(context: Context, liveListDTO: RoomInfo) : BasePopupView {
            return XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(NotConsumedDialog(context, liveListDTO))
                .show()
        }

    }

    private fun AvatarItemBinding.onCloseClick(it: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val binding = AvatarItemBinding.bind(contentView)
        ImageLoader.loadImage(context, liveListDTO.userLogo, binding.avatarImage)
        // The prompt is built from roomOwnerUserName inside a hard-coded literal.
        binding.dateText.text = "我是${liveListDTO.roomOwnerUserName}，正在直播"
        // 关闭按钮
        binding.nameText.setOnClickListener {
            binding.onCloseClick(it)
        }
        // Debounced so rapid taps do not open the switcher several times.
        binding.levelText.setDebouncedClickListener {
            // The list holds only this room, so index 0 always selects it. The RoomInfo goes into
            // a ChatRoom list. dismiss() runs after the switcher call.
            DiamondServiceFacade.showRoomSwitcher(
                context,
                arrayListOf<ChatRoom>(liveListDTO), 0
            )
            dismiss()
        }

    }

    /**
     * Uses its own layout; the binding IDs above must exist in it.
     */
    override fun getImplLayoutId(): Int = R.layout.live_dialog_not_consumed

    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }

}
