/*
 * Feeds a mixed list of BannerItems to BannerProvider and LiveItemProvider, choosing the provider
 * by each item's type field.
 */
package com.brideno.live.ui.adapter.livelist

import app.banner.BannerItem
import app.banner.BannerProvider
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.brideno.live.mvp.bean.RoomInfo

class LiveListAdapter : BaseProviderMultiAdapter<BannerItem>() {

    init {
        addItemProvider(BannerProvider())
        addItemProvider(LiveItemProvider())
    }

    override fun getItemType(data: List<BannerItem>, position: Int): Int = data[position].type

    /**
     * Only type 0 items, the type LiveItemProvider registers by default, are cast to RoomInfo,
     * keeping list order.
     */
    fun getRoomInfos(): List<RoomInfo> {
        // 筛选类型为 0 的直播条目，再转换成 RoomInfo 列表
        val banners = data.filter { it.type == 0 }
        return banners.map { it.data as RoomInfo }
    }

    fun hasLiveItem(): Boolean = data.any { it.type == 1 }
}
