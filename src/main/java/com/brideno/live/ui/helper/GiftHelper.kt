/*
 * Connects the gift dialog to the combo animation and to gift sending. bindView picks up the
 * lifecycle owner as the GiftEventListener, and bindUserInfo stores the recipient and opens the
 * dialog through DiamondServiceFacade with this helper as its callback. onDialogShown caches the
 * dialog's views, and startCombo lays a ComboViewGroup over the tapped item. That view reports
 * each tap through checkCombo and the end of a run through onComboChanged, and both forward to the
 * listener. At most one combo view is held in comboGroup, and removeComboView is the place that
 * clears it.
 */
package com.brideno.live.ui.helper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.tabs.TabLayout
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.logcat.Logger
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.views.ComboViewGroup
import app.binding.LiveRoomBinding2
import gift.GiftCallback
import app.live.mic.GiftEventListener
import model.Gift
import model.UserInfo2

/**
 * 礼物有关逻辑
 */
class GiftHelper(context: Context) : LiveViewHelper<LiveRoomBinding2>(context), GiftCallback,
    ComboViewGroup.OnComboListener {

    /**
     * The single running combo view; null means no combo is active.
     */
    private var comboGroup: ComboViewGroup? = null
    /**
     * Set only when the bound lifecycle owner implements GiftEventListener; when it is null, every
     * forwarding call is skipped.
     */
    private var giftCallback: GiftEventListener? = null
    private var diamondView: TextView? = null//钻石展示
    private var dialog: Dialog? = null
    /**
     * The recipient set by bindUserInfo; sending and settling do nothing until it is non-null.
     */
    private var userInfo: UserInfo2? = null
    var sixView: View? = null
    var tabLayout: TabLayout? = null

    /**
     * @param realRemove 是否要移除这个view
     */
    private fun removeComboView(realRemove: Boolean) {
        // With false the view stays attached and comboGroup keeps its value, so the current combo
        // keeps running.
        if (!realRemove) return
        Logger.info("上一个View连击结束")
        comboGroup?.let { combo ->
            (combo.parent as? ViewGroup)?.run {
                if (comboGroup != null) {
                    removeView(combo)
                }
            }
            comboGroup?.removeAllViews()
        }
        // Cleared even when comboGroup had no parent, so the next startCombo builds a fresh view.
        comboGroup = null
    }

    /**
     * 礼物点击，开始连击动画
     */
    fun startCombo(context: Context, gift: Gift, itemViewGroup: ViewGroup) {
        Logger.info("连击开始>>>>>>>>.")
        // When a combo view already exists, this call only removes it and returns; a new combo
        // starts on the following call.
        if (comboGroup != null) {
            removeComboView(true)
            return
        }
        ComboViewGroup(context).apply {
            setGiftBean(gift)
            setOnComboListener(this@GiftHelper)
        }.also {
            // The combo view copies the item's current size, so the item must already be laid out
            // or the view is 0 by 0.
            val w = itemViewGroup.width
            val h = itemViewGroup.height
            val params = FrameLayout.LayoutParams(w, h).apply {
                gravity = Gravity.CENTER
            }
            itemViewGroup.addView(it, params)
            comboGroup = it
        }

    }

    override fun onDialogShown(
        isHost: Boolean,
        dialog: Dialog,
        index: Int,
        diamond: TextView,
        ivSix: View, tablayout: ViewGroup
    ) {
        sixView = ivSix
        this.dialog = dialog
        diamondView = diamond
        if (tablayout is TabLayout) {
            tabLayout = tablayout
        }
        giftCallback?.onAdjustTranslation(isHost, dialog, index)
        // For a non-host, any leftover combo from an earlier dialog is dropped when the dialog
        // appears.
        if (!isHost) {
            removeComboView(true)
        }
        // Each debounced click calls addCombo(666) on the running combo; with no combo it does
        // nothing.
        ivSix.setDebouncedClickListener {
            comboGroup?.addCombo(666)
        }
    }

    //点中不同的礼物  需要移除将要结束的连击动画
    override fun onGiftItemChanged(itemViewGroup: ViewGroup, itemViewRoot: ViewGroup, giftId: String) {
        // With no combo, null never equals giftId, so the call falls through to a harmless
        // removal. With a combo on gift "a" and giftId "b", the view is removed.
        if (comboGroup?.getGift()?.giftId != giftId) {
            removeComboView(true)
        }
    }

    /**
     * 每次连击回调
     */
    override fun checkCombo(count: Int, index: Int, gift: Gift?): Boolean {
        Logger.info("每次连击回调统计连击次数，或者把礼物展示飘屏>>>${gift?.giftName}")
        var isCombo = false
        // Returns true only when a recipient is set and the listener returns true; a missing
        // listener gives null, which counts as false.
        if (userInfo != null) {
            isCombo =
                giftCallback?.trySendGift(
                    count,
                    index, gift, userInfo!!
                ) == true
        }
        return isCombo
    }

    /**
     * 连击结束
     */
    override fun onComboChanged(count: Int, gift: Gift?, remove: Boolean) {
        Logger.info("本次连击结束，需调用接口结算礼物>>$count  >>>${gift?.giftName}")
        // The view is removed only when the combo view asks for it, but settlement below still
        // runs on every call.
        removeComboView(remove)
        gift ?: return
        userInfo?.run {
            giftCallback?.onGiftSent(count, gift, diamondView, this)
        }
    }

    override fun onGiftSend(
        context: Context,
        gift: Gift,
        dialog: Dialog,
        diamond: TextView,
        itemViewGroup: ViewGroup, itemView: ViewGroup
    ) {
        // Without a recipient, the single send is ignored.
        userInfo ?: return
        giftCallback?.onSingleGiftSend(
            gift, userInfo!!, this,
            diamond,
            itemViewGroup
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Only view and dialog references are dropped; userInfo and giftCallback stay set.
        comboGroup = null
        diamondView = null
        dialog = null
        sixView = null
        tabLayout = null
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        dismissDialog()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)

        if (lifecycleOwner is GiftEventListener) {
            giftCallback = lifecycleOwner
        }

    }

    fun setDiamondText(diamond: String) {
        diamondView?.text = diamond
    }

    //通过反射重新分发当前选中tab的选中事件
    fun reDispatchTabSelected(position: Int) {
        // Calls TabLayout's non-public dispatchTabSelected with the tab that is selected now, so
        // its listeners run again. tabLayout must have been set by onDialogShown with a real
        // TabLayout, or the !! throws.
        val tabLayoutClass = TabLayout::class.java
        val dispatchTabSelected = tabLayoutClass.getDeclaredMethod(
            "dispatchTabSelected",
            TabLayout.Tab::class.java
        )
        dispatchTabSelected.isAccessible = true

        dispatchTabSelected.invoke(
            tabLayout,
            tabLayout?.getTabAt(tabLayout!!.selectedTabPosition)
        )
    }

    fun bindUserInfo(context: Context, userInfo: UserInfo2) {
        this.userInfo = userInfo
        // Opens the dialog with the current balance and passes this helper as the GiftCallback.
        DiamondServiceFacade.showGiftDialog(
            context,
            DiamondServiceFacade.getBalance(),
            this
        )
    }
}
