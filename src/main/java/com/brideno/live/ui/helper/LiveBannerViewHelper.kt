/*
 * Fills the banner flipper with wish-gift entries. Items of type 0 are a header and items of type
 * 1 wrap a WishGift. showWishGifts rebuilds the list and toggles bottomBar, and item clicks go to
 * the listener set by setWishGiftListener. bindView attaches the lazily built adapter.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.banner2.BannerAdapter2
import app.banner2.BannerData as BannerData2
import app.banner2.WishGiftListener
import com.brideno.live.mvp.bean.WishGift
import app.binding.LiveRoomBinding2

class LiveBannerViewHelper(context: Context) : LiveViewHelper<LiveRoomBinding2>(context) {

    /**
     * Built on first use, so showWishGifts can fill it before or after bindView.
     */
    private val adapter by lazy {
        BannerAdapter2(context)
    }

    private var listener: WishGiftListener? = null

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)
        binding ?: return
        binding?.adFlipper?.adapter = adapter
        // A type 0 header passes its own data to the listener; any other item sends the whole
        // wish-gift list.
        binding?.adFlipper?.setOnItemClickListener { _, _, position, _ ->
            val data = adapter.items[position]
            if (data.getType() == 0) {//心愿标题
                listener?.onBannerClick(data)
            } else {
                listener?.onWishGiftsLoaded(getWishGifts())
            }
        }
    }

    fun setWishGiftListener(listener: WishGiftListener) {
        this.listener = listener
    }


    //添加心愿礼物
    // showHeader: Boolean 有的页面是没有header的
    fun showWishGifts(
        fromHost: Boolean, wishGift: List<WishGift>,
        showHeader: Boolean, enableWishGift: Boolean,
        showWhenNotHost: Boolean
    ) {
        // The bar starts hidden, and only the branches below make it visible again.
        binding?.bottomBar?.visibility = View.GONE
        // When disabled, the adapter keeps its old items even though the bar is hidden.
        if (!enableWishGift) return
        val wishGifts = mutableListOf<BannerData2>()
        //主播 并且 展示了表头提示
        if (fromHost && showHeader) {
            binding?.bottomBar?.visibility = View.VISIBLE
            wishGifts.add(BannerData2(0, ""))
        }
        //有礼物数据 同时  [ (非主播且允许展示) 或者主播 ]
        if (wishGift.isNotEmpty() && ((!fromHost && showWhenNotHost) || fromHost)) {
            binding?.bottomBar?.visibility = View.VISIBLE
            wishGifts.addAll(wishGift.map {
                BannerData2(1, it)
            })
        }
        // An empty result leaves the previous items in the adapter.
        if (wishGifts.isNotEmpty())
            adapter.replaceItems(wishGifts)
    }

    //获取所有wish gift
    fun getWishGifts(): List<WishGift> {
        // The cast relies on showWishGifts storing a WishGift in every type 1 entry.
        return adapter.items.filter { it.getType() == 1 }.map { it.getData() as WishGift }
    }
}
