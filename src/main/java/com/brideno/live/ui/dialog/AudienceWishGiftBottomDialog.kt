/*
 * Shows the audience a bottom popup with up to three wish gifts, each in a fixed slot. A tap on a
 * slot calls LiveRoomCallbacks.onWishGiftClick with that gift and 1. bindGifts runs in onCreate,
 * binds the layout and keeps the binding. onShow and onDismiss then report visibility and the
 * root's height to the listener. show returns the instance, so the caller can call bindGifts again
 * with a new list.
 */
package com.brideno.live.ui.dialog

import android.content.Context
import android.view.View
import app.binding.WishGiftBinding
import app.live.mic.LiveRoomCallbacks
import tang.hlcc.chuchu.R
import com.brideno.common.ext.debounce as setOnDebouncedClickListener
import com.brideno.common.logcat.Logger
import com.brideno.live.mvp.bean.WishGift
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 *
 * 听众端许愿礼物弹出框.
 *
 */
class AudienceWishGiftBottomDialog(
    context: Context,
    private val wishGifts:List<WishGift>,
    private val callback: LiveRoomCallbacks,
    private val listener:(Boolean,Float)->Unit
) : BottomPopupView(context) {

    /**
     * Null until bindGifts first runs; while null, onShow and onDismiss skip the listener.
     */
    private var binding:WishGiftBinding? = null

    override fun onCreate() {
        super.onCreate()
        bindGifts(wishGifts)
    }

    override fun onDismiss() {
        // Reports false with the root height as a Float, e.g. a 600 px root gives listener(false,
        // 600f).
        binding?.root?.let {
            listener.invoke(false, it.height.toFloat())
        }
    }

    override fun onShow() {
        binding?.root?.let {
            listener.invoke(true, it.height.toFloat())
        }
    }

    fun bindGifts(wishGift:List<WishGift>) {
        Logger.info(wishGift.toString())
        binding = WishGiftBinding.bind(popupImplView).apply {
            // Slots are filled by index: with two gifts, slots one and two are bound and slot
            // three is hidden along with timeText. INVISIBLE rather than GONE keeps the empty
            // slot's space in the layout.
            val giftOne = wishGift.getOrNull(0)
            giftItemOne.visibility = if (giftOne == null) View.INVISIBLE else View.VISIBLE
            titleText.visibility = if (giftOne == null) View.INVISIBLE else View.VISIBLE
            giftOne?.let {
                giftItemOne.bind(false, it)
                // The tap target for each slot is its paired text view, wired through the debounce
                // extension rather than on the gift item itself.
                titleText.setOnDebouncedClickListener {v->
                    callback.onWishGiftClick(v, it,1)
                }
            }
            val giftTwo = wishGift.getOrNull(1)
            giftItemTwo.visibility = if (giftTwo == null) View.INVISIBLE else View.VISIBLE
            descriptionText.visibility = if (giftTwo == null) View.INVISIBLE else View.VISIBLE
            giftTwo?.let {
                giftItemTwo.bind(false, it)
                descriptionText.setOnDebouncedClickListener {v->
                    callback.onWishGiftClick(v, it,1)
                }
            }
            val giftThree = wishGift.getOrNull(2)
            giftItemThree.visibility = if (giftThree == null) View.INVISIBLE else View.VISIBLE
            timeText.visibility = if (giftThree != null) View.VISIBLE else View.INVISIBLE
            giftThree?.let {
                giftItemThree.bind(false, it)
                timeText.setOnDebouncedClickListener {v->
                    callback.onWishGiftClick(v, it,1)
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_audience_wish_gift
    }

    companion object {
        fun show(context:Context, wishGifts:List<WishGift>, callback: LiveRoomCallbacks,listener:(Boolean,Float)->Unit):AudienceWishGiftBottomDialog {
            val wishView = AudienceWishGiftBottomDialog(context, wishGifts, callback,listener)
            // This dialog is destroyed on dismiss, ignores taps outside and cannot be dragged.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .enableDrag(false)
                .asCustom(wishView)
                .show()
            return wishView
        }
    }

}
