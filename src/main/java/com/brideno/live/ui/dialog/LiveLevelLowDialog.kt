/*
 * Shows a caller-supplied message in a centered popup with a single close control. show() keeps
 * XPopup's default outside-touch and back-press dismissal and only disables destroy-on-dismiss.
 * onCreate binds the layout, wires titleText to dismiss and puts the message into subtitleText.
 */
package com.brideno.live.ui.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.TwoLabelBinding
import tang.hlcc.chuchu.R

/**
 * text_message is shown as given in subtitleText; an empty string leaves the subtitle blank.
 */
class LiveLevelLowDialog(context: Context, val text_message: String) : CenterPopupView(context) {

    companion object {

        fun show(context: Context , message: String) {
            XPopup.Builder(context)
            .isDestroyOnDismiss(false)
            .asCustom(LiveLevelLowDialog(context, message))
            .show()

        }

    }

    private fun TwoLabelBinding.onCloseClick(it: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val binding = TwoLabelBinding.bind(contentView)
        // 关闭按钮
        binding.titleText.setOnClickListener {
            binding.onCloseClick(it)
        }
        // 提示语
        binding.subtitleText.text = text_message
    }

    override fun getImplLayoutId(): Int = R.layout.live_dialog_level_low

    /**
     * Full app width as the maximum, matching the other dialogs.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }


}
