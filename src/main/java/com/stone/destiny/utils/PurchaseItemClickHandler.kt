/*
 * Receives a clicked gift's fields and routes them one of two ways. The first builds a Gift and
 * sends it through GiftCallback.onGiftSend along with the dialog, the diamond-balance view and
 * both item views. The second calls the fallback lambda. In both paths the boolean is true only
 * when the tab at position 1 is selected. The item index reaches only the Gift path; the fallback
 * gets the dialog and just the root view instead.
 */
package com.stone.destiny.utils

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.stone.destiny.activity.BaseActivity
import model.Gift
import gift.GiftCallback

/**
 * 礼物购买点击处理器
 *
 * 处理礼物项点击事件的信息。若已设置礼物回调则委托给回调执行，
 * 否则使用默认的函数回调。
 *
 * @param giftCallback 礼物购买的接口回调，优先使用
 * @param tabLayout 标签布局，用于获取选中的标签位置
 * @param activity 外部 Activity 引用
 * @param dialog 购买对话框引用
 * @param tvDiamond 钻石余额显示控件
 * @param fallback 备选的函数回调（当 giftCallback 为 null 时使用）
 *
 * @see GiftCallback
 */
class PurchaseItemClickHandler(
    private val giftCallback: GiftCallback?,
    private val tabLayout: TabLayout,
    private val activity: BaseActivity,
    private val dialog: AlertDialog,
    private val tvDiamond: TextView,
    private val fallback: ((String, String, String, String, String, AlertDialog, ViewGroup, Boolean) -> Unit)?
) : (String, String, String, String, String, ViewGroup, ViewGroup, Int) -> Unit {

    override fun invoke(
        id: String,
        imageUrl: String,
        animationUrl: String,
        name: String,
        price: String,
        itemViewRoot: ViewGroup,
        itemView: ViewGroup,
        index: Int
    ) {
        handleItemClick(id, imageUrl, animationUrl, name, price, itemViewRoot, itemView, index)
    }

    fun handleItemClick(
        id: String,
        imageUrl: String,
        animationUrl: String,
        name: String,
        price: String,
        itemViewRoot: ViewGroup,
        itemView: ViewGroup,
        index: Int
    ) {
        // When both are set, giftCallback takes priority; when both are null, the click does
        // nothing.
        if (giftCallback != null) {
            // The tab check runs at click time, so it reflects the tab shown when the item is
            // tapped: position 1 gives true, while 0 or 2 gives false.
            val gift = Gift(
                id,
                imageUrl,
                animationUrl,
                name,
                price,
                tabLayout.selectedTabPosition == 1,
                index
            )
            giftCallback.onGiftSend(activity, gift, dialog, tvDiamond, itemViewRoot, itemView)
        } else {
            fallback?.invoke(id, imageUrl, animationUrl, name, price, dialog, itemViewRoot, tabLayout.selectedTabPosition == 1)
        }
    }
}
