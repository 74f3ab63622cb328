/*
 * Bottom sheet offering report and follow or unfollow actions for one SquarePushBean. show()
 * builds it with no shadow, destroyed on dismiss. onCreate sets the follow label from regardFlag
 * and hides the report row from customerServiceFlag, then wires the clicks. Each click dismisses
 * the sheet and hands the item to the MoreBottomCallback. The caller must update the item's state
 * itself.
 */
package com.stone.destiny.moments.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.stone.destiny.moments.mvp.api.model.SquarePushBean
import tang.hlcc.chuchu.R
import kotlin.math.roundToInt

/** 更多操作底部弹窗 */
@SuppressLint("ViewConstructor")
class MoreBottomDialog(context: Context, val item: SquarePushBean, val callback: MoreBottomCallback) : BottomPopupView(context) {

    companion object {
        /**
         * Because of isDestroyOnDismiss(true), each call builds a fresh dialog instead of reusing
         * a closed one.
         */
        fun show(item: SquarePushBean, context: Context, callback: MoreBottomCallback) {
            XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(false)
                    .asCustom(MoreBottomDialog(context, item, callback))
                    .show()
        }
    }

    /**
     * The caller implements this interface. A tap invokes exactly one of these methods, after
     * dismiss() has been requested.
     */
    interface MoreBottomCallback {
        /** 举报 */
        fun onReport(item: SquarePushBean)

        /** 取关 */
        fun onUnregard(item: SquarePushBean)

        /** 关注 */
        fun onRegard(item: SquarePushBean)
    }

    /**
     * Reached only when the report row is visible, which means customerServiceFlag is false.
     */
    private fun onReportClicked(v: View) {
        dismiss()
        callback.onReport(this.item)
    }

    /**
     * Follows the same regardFlag test as the label in onCreate(), so the tapped text matches the
     * callback. This dialog never changes regardFlag itself.
     */
    private fun onRegardClicked(v: View) {
        dismiss()
        if (item.regardFlag) {
            callback.onUnregard(item)
        } else {
            callback.onRegard(item)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // A followed user (regardFlag true) gets the cancel text, and everyone else gets the
        // follow text.
        if (item.regardFlag) {
            findViewById<TextView>(R.id.tvRegardUser).text = context.getString(R.string._text_cancel_user);
        } else {
            findViewById<TextView>(R.id.tvRegardUser).text = context.getString(R.string._text_flow_uset);
        }

        val reportTv = findViewById<TextView>(R.id.tvReportUser);
        // The report row and the divider use the same test, both hidden when customerServiceFlag
        // is true. So the divider never shows without the report row.
        reportTv.visibility = if (!item.customerServiceFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val divideLine = findViewById<View>(R.id.divider);
        divideLine.visibility = if (item.customerServiceFlag) {
            View.GONE
        } else {
            View.VISIBLE
        }

        reportTv.setOnClickListener(::onReportClicked);
        findViewById<TextView>(R.id.tvRegardUser).setOnClickListener(::onRegardClicked);
    }

    /**
     * 30% of the value from XPopupUtils.getScreenHeight, rounded to the nearest int. For example, 2340 gives 702.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * 0.3).roundToInt()
    }

    override fun getImplLayoutId(): Int = R.layout.bottom_dialog_more
}
