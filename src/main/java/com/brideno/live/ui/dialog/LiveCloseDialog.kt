/*
 * Asks for confirmation before ending a live broadcast and reports the choice back only through
 * the closeLive lambda. show() keeps XPopup's default outside-touch and back-press dismissal and
 * only turns off destroy-on-dismiss, so the dialog can also vanish without any control being
 * pressed. onCreate binds the layout and wires three controls, where secondText is the only path
 * to closeLive.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.binding.ProfileItemBinding
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import tang.hlcc.chuchu.R
import com.lxj.xpopup.util.XPopupUtils

/**
 * 关闭主播关闭
 */
@SuppressLint("ViewConstructor")
class LiveCloseDialog(context: Context, val closeLive : () -> Unit) : CenterPopupView(context) {

    companion object {

        /**
         * Returns nothing, so callers cannot hold or dismiss the popup themselves; it closes
         * through its own controls or the default outside and back dismissal.
         */
        fun show(context: Context, closeLive: () -> Unit) {
            XPopup.Builder(context)
            .isDestroyOnDismiss(false)
                .asCustom(LiveCloseDialog(context, closeLive))
                .show()
        }

    }

    /**
     * Both secondImage and firstText only call dismiss(), so neither of them triggers closeLive.
     */
    private fun ProfileItemBinding.onCancelClick(it: View) {
        dismiss()
    }

    private fun ProfileItemBinding.onCloseClick(it: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val binding = ProfileItemBinding.bind(contentView)
        // 关闭按钮
        binding.secondImage.setOnClickListener {
            binding.onCancelClick(it)
        }
        binding.firstText.setOnClickListener {
            binding.onCloseClick(it)
        }
        // The only control that ends the live uses the debounced listener. dismiss() runs before
        // closeLive.
        binding.secondText.setDebouncedClickListener {
            dismiss()
            closeLive()
        }
    }


    override fun getImplLayoutId(): Int = R.layout.live_dialog_close

    /**
     * Full app width as the maximum, so the layout decides the real width.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }
}
