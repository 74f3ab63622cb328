/*
 * Shows gifts in a list and keeps at most one of them checked, using each item's checked flag. A
 * click moves the flag from the old item to the new one and refreshes both with a payload. The
 * payload path only swaps the background and plays a scale animation, while a full bind also loads
 * the icon, name and price.
 */
package com.brideno.live.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ImageTextBinding
import image.ImageLoader
import tang.hlcc.chuchu.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.brideno.live.mvp.bean.AppGiftData

/**
 * SelectWishGiftAdapter 是一个自定义的 RecyclerView 适配器，用于展示礼物列表，并支持选择功能。
 * 它继承自 BaseQuickAdapter，并实现了 OnItemClickListener 接口来处理项目点击事件。
 *
 * @param layoutResId 布局资源ID，默认为 R.layout.item_gift。
 * @param list 初始数据列表，默认为空的可变列表。
 */
class SelectWishGiftAdapter(layoutResId:Int = R.layout.item_gift,list:MutableList<AppGiftData>? = mutableListOf()) :
    BaseQuickAdapter<AppGiftData, SelectGiftVH>(layoutResId, list), OnItemClickListener {

    /**
     * Registered at construction, so selection works with no setup by the caller.
     */
    init {
        // 设置当前适配器为 RecyclerView 的项点击监听器
        setOnItemClickListener(this)
    }

    /**
     * 处理项目点击事件，切换选中状态。
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 找到当前已选中的项目索引
        val oldPosition = data.indexOfFirst { it.checked }
        // 如果点击的是已选中的项目，则不进行任何操作
        if (oldPosition == position) return
        // 取消之前选中项目的选中状态（没有选中项时跳过）
        if (oldPosition >= 0) {
            data[oldPosition].checked = false
            notifyItemChanged(oldPosition, false) // 非空 payload 只做局部刷新
        }

        // 设置新点击项目为选中状态
        data[position].checked = true
        // Example: with item 0 checked, a tap on item 2 clears item 0, checks item 2, and
        // refreshes only those two rows.
        notifyItemChanged(position, false) // 非空 payload 只做局部刷新
    }

    /**
     * 绑定数据到视图。
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: SelectGiftVH, item: AppGiftData) {
        // 加载礼物图标
        ImageLoader.load(context, item.icon, holder.binding.tvGiftIcon)
        // 设置礼物名称和价格
        holder.binding.titleText.text = item.giftName
        // A price of 10 shows as "10钻石".
        holder.binding.subtitleText.text = "${item.price}钻石"
        // 根据选中状态设置背景
        if (item.checked) {
            holder.binding.root.setBackgroundResource(R.drawable.gift_selected_bg)
        } else {
            // Clearing the background is needed because recycled rows may still carry the selected
            // drawable.
            holder.binding.root.background = null
        }
    }

    /**
     * 局部更新视图，处理选中状态变化。
     */
    override fun convert(holder: SelectGiftVH, item: AppGiftData, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            // 若 payloads 为空，执行全量绑定
            super.convert(holder, item, payloads)
            return
        }
        // 更新背景根据选中状态
        if (item.checked) {
            holder.binding.root.setBackgroundResource(R.drawable.gift_selected_bg)
        } else {
            holder.binding.root.background = null
        }
        // 执行选择动画
        animateSelection(item, holder)
    }

    /**
     * 创建 ViewHolder。
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): SelectGiftVH {
        // 绑定 ViewBinding，并返回 ViewHolder
        val binding = ImageTextBinding.bind(LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false))
        return SelectGiftVH(binding)
    }

    /**
     * 动画效果 - 处理选择状态变化的动画。
     */
    private fun animateSelection(data: AppGiftData, vh: SelectGiftVH) {
        // 若选中，开始放大动画
        if (data.checked) {
            // The zero-duration step first snaps the icon to its start scale. Its end action then
            // animates toward the target, so each change starts from a known scale.
            vh.binding.tvGiftIcon.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(0)
                .withEndAction { animateScaleUp(vh) }
                .start()
        } else {
            // 若取消选择，开始缩小动画
            vh.binding.tvGiftIcon.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(0)
                .withEndAction { animateScaleDown(vh) }
                .start()
        }
    }

    /**
     * 放大动画。
     */
    private fun animateScaleUp(holder: SelectGiftVH) {
        // From scale 1.0, the icon grows to 1.2 over 150 ms. ViewPropertyAnimator starts on its
        // own without an explicit start call.
        holder.binding.tvGiftIcon.animate()
            .scaleX(1.2f)
            .scaleY(1.2f)
            .setDuration(150)
    }

    /**
     * 缩小动画。
     */
    private fun animateScaleDown(holder: SelectGiftVH) {
        // From scale 1.2, the icon shrinks back to 1.0 over 300 ms, twice as long as the grow
        // step.
        holder.binding.tvGiftIcon.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(300)
    }
}
