/*
 * Binds live-room cards in a multi-type list. Each BannerItem whose data is a RoomInfo becomes a
 * TagCardBinding card showing the cover, city, introduction, owner name, link-mic and hot badges,
 * and a row of live-type tags. onCreateViewHolder wraps the inflated binding in
 * LiveItemViewHolder, and convert casts the holder back to reach that binding, so both methods
 * must agree on TagCardBinding.
 */
package com.brideno.live.ui.adapter.livelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.banner.BannerItem
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brideno.live.mvp.bean.LiveType
import com.brideno.live.mvp.bean.RoomInfo
import app.binding.ItemCheckedBinding
import app.binding.TagCardBinding
import app.view.binding.dpIntToPx
import image.load
import tang.hlcc.chuchu.R
import com.smallmarker.tagflowlayout.TagFlowAdapter

class LiveItemProvider(
    override val itemViewType: Int = 0,
    override val layoutId: Int = R.layout.item_live_room
) : BaseItemProvider<BannerItem>() {

    /**
     * The view comes from TagCardBinding rather than from layoutId, so the card's look is set by
     * that binding's layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = TagCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LiveItemViewHolder<TagCardBinding>(binding)
    }

    override fun convert(helper: BaseViewHolder, item: BannerItem) {
        // Items routed here must carry RoomInfo data; any other data type makes this cast throw.
        val roomInfo = item.data as RoomInfo
        val holder = helper as LiveItemViewHolder<*>
        val binding = holder.binding as TagCardBinding
        context.load(roomInfo.liveUrl, binding.ivCover)
        binding.countText.text = roomInfo.city
        binding.dateText.text = roomInfo.liveIntroduce
        binding.subtitleText.text = roomInfo.roomOwnerUserName
        binding.tvLinkMic.visibility = if (roomInfo.wheatFlag) View.VISIBLE else View.GONE
        binding.ivHot.visibility = if (roomInfo.hotFlag) View.VISIBLE else View.GONE
        // Visibility is set before the early return below, so a recycled card whose room has no
        // types hides any tags left from a previous room.
        binding.tagFlowLayout.visibility = if (roomInfo.liveTypeDTOList.isNotEmpty()) View.VISIBLE else View.GONE

        if (roomInfo.liveTypeDTOList.isNullOrEmpty()) {
            return
        }
        binding.tagFlowLayout.setAdapter(
            TagFlowAdapter.create(roomInfo.liveTypeDTOList.toList()) {
                // Each LiveType becomes one tag view with a rounded background of 20 dp radius, a
                // fixed tag text colour, 6 dp horizontal and 3 dp vertical padding, and the type
                // name as its text.
                setViewFactory { _, _, liveType: LiveType ->
                    // 使用ViewBinding创建视图
                    val binding = ItemCheckedBinding.inflate(LayoutInflater.from(context))
                    val rootView = binding.root

                    // 设置背景
                    rootView.background = liveType.getLiveTypeBackground(
                        rootView.context.dpIntToPx(20).toFloat()
                    )
                    // 设置文字颜色
                    rootView.setTextColor(rootView.resources.getColor(R.color.live_tag_text))
                    // 设置内边距
                    rootView.setPadding(
                        rootView.context.dpIntToPx(6),
                        rootView.context.dpIntToPx(3),
                        rootView.context.dpIntToPx(6),
                        rootView.context.dpIntToPx(3)
                    )
                    // 设置文字内容
                    rootView.text = liveType.type
                    rootView
                }
            })
    }

    /**
     * Holds the binding so convert can reach typed views, while BaseViewHolder gets the binding's
     * root view.
     */
    class LiveItemViewHolder<T : ViewBinding>(var binding: T) : BaseViewHolder(binding.root)
}
