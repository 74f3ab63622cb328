package com.stone.destiny.utils

import android.view.ViewGroup
import gift.GiftCallback

/**
 * 礼物视图回调
 *
 * 实现礼物视图的选中回调，将选中的礼物 ID 转发给 GiftCallback 处理。
 *
 * @param giftCallback 礼物回调接口
 *
 * @see GiftCallback
 */
class GiftViewCallback(
    private val giftCallback: GiftCallback?
) : (ViewGroup, ViewGroup, String) -> Unit {

    override fun invoke(viewGroup: ViewGroup, viewGroup2: ViewGroup, itemId: String) {
        onGiftSelected(viewGroup, viewGroup2, itemId)
    }

    /**
     * 礼物选中回调函数
     *
     * @param itemId 礼物 ID
     */
    fun onGiftSelected(viewGroup: ViewGroup, viewGroup2: ViewGroup, itemId: String) {
        // With a null giftCallback the selection is dropped silently. Both view groups and the id
        // are passed on in order.
        giftCallback?.onGiftItemChanged(viewGroup, viewGroup2, itemId)
    }
}
