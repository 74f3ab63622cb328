/*
 * Binds a grid of gift cells from JSON objects and keeps at most one cell selected. Each bind
 * reads the gift's flags, icon, name and price, highlights the cell whose position equals
 * selectedIndex, and swaps that cell's name for a send button. Tapping a cell reports it to
 * itemChangeClickListener and toggles the selection, rebinding the old and new positions. Tapping
 * send passes the gift's fields and two of its views to sendClickListener. Icons load through
 * Glide with GiftImageListener, which drops results that arrive after the cell was rebound.
 */
package com.stone.destiny.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.stone.destiny.utils.TextFormatter
import tang.hlcc.chuchu.R

class GiftAdapter(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {

    private var sendClickListener: Function8<in String, in String, in String, in String, in String, in ViewGroup, in ViewGroup, in Int, Unit>? =
            null
    private var itemChangeClickListener: Function3<in ViewGroup, in ViewGroup, in String, Unit>? =
            null
    /**
     * Adapter position of the selected gift, or -1 for none. Only onItemChangeClick changes it.
     */
    private var selectedIndex: Int = -1

    fun setItemChangeClickListener(onItemChangeClickListener: Function3<in ViewGroup, in ViewGroup, in String, Unit>) {
        this.itemChangeClickListener = onItemChangeClickListener
    }

    fun setSendClickListener(onSendClickListener: Function8<in String, in String, in String, in String, in String, in ViewGroup, in ViewGroup, in Int, Unit>) {
        this.sendClickListener = onSendClickListener
    }

    fun getData(): ArrayList<JsonObject> {
        return items
    }

    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, viewType: Int) {

        // Both branches set the background and both visibilities, because recycled views keep the
        // state of their earlier binding.
        if (position == selectedIndex) {
            itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.color_chosen_gift, null))
            itemView.findViewById<TextView>(R.id.tv_gift_name).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE

        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            itemView.findViewById<TextView>(R.id.tv_gift_name).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_send).visibility = View.GONE

        }

        // One tag is shown, by priority: hot, then festival, then discount. isHot must exist,
        // isFestival must exist when the gift is not hot, and isDiscount must exist when the gift
        // is neither. festivalName is optional and falls back to 节日.
        val isHot = itemData.get("isHot").asInt == 1
        if (isHot) {
            itemView.findViewById<TextView>(R.id.gift_price_desc).text = "热门"
            itemView.findViewById<TextView>(R.id.gift_price_desc).visibility = View.VISIBLE


        } else if (itemData.get("isFestival").asInt == 1) {
            val festivalName = if (itemData.has("festivalName")) itemData.get("festivalName").asString else ""
            itemView.findViewById<TextView>(R.id.gift_price_desc).text = if (festivalName.isEmpty()) "节日" else festivalName
            itemView.findViewById<TextView>(R.id.gift_price_desc).visibility = View.VISIBLE


        } else if (itemData.get("isDiscount").asInt == 1) {
            // The rate is multiplied by ten before formatting, so a discountRate of 0.8 goes to
            // formatMoney as 8.0 and is followed by 折.
            itemView.findViewById<TextView>(R.id.gift_price_desc).text = "${TextFormatter.formatMoney(itemData.get("discountRate").asDouble * 10, false, false)}折"
            itemView.findViewById<TextView>(R.id.gift_price_desc).visibility = View.VISIBLE

        } else {
            itemView.findViewById<TextView>(R.id.gift_price_desc).visibility = View.GONE
        }

        val giftImgUrl = "${itemData.get("icon").asString}"
        // Tagging the view with its URL lets GiftImageListener check whether this load still
        // belongs to the cell when it finishes.
        itemView.findViewById<ImageView>(R.id.iv_gift).tag = giftImgUrl
        Glide.with(context)
                .load(giftImgUrl)
                .override(itemView.findViewById<ImageView>(R.id.iv_gift).width, itemView.findViewById<ImageView>(R.id.iv_gift).height)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(GiftImageListener(itemView, giftImgUrl))
                .into(itemView.findViewById<ImageView>(R.id.iv_gift))

        itemView.findViewById<TextView>(R.id.tv_gift_name).text = itemData.get("giftName").asString
        itemView.findViewById<TextView>(R.id.tv_gift_zuanshi).text = "${itemData.get("price").asString}钻"

        itemView.findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener {
            onItemChangeClick(itemView, itemData, position, it)
        }
        itemView.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            onSendClick(itemData, itemView, it)
        }
    }

    override fun bindFooterView(itemView: View, position: Int) {

        // Recolors the three footer labels with text_btn only when position equals the value from
        // getFooterType().
        if (position == getFooterType()) {
            itemView.findViewById<TextView>(R.id.tv_price).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.text_btn, null))
            itemView.findViewById<TextView>(R.id.tv_detail).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.text_btn, null))
            itemView.findViewById<TextView>(R.id.tv_recharge).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.text_btn, null))
        }
    }

    /**
     * All gift cells share one item type, and getItemLayoutId2 returns the grid layout for any
     * type.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }

    override fun getItemLayoutId2(viewType: Int): Int {
        return R.layout.item_grid_gifts
    }

    private fun onItemChangeClick(itemView: View, itemData: JsonObject, position: Int, view: View) {

        // The listener is told before the selection changes. Example: with selectedIndex 2, a tap
        // on 5 sets it to 5 and rebinds 5 and 2. A second tap on 5 clears it to -1 and rebinds 5.
        itemChangeClickListener?.invoke(itemView.findViewById<LinearLayout>(R.id.ll_layout), itemView.findViewById<FrameLayout>(R.id.gift_root), itemData.get("id").asString)

        if (position != selectedIndex) {
            val temp = selectedIndex
            selectedIndex = position
            notifyItemChanged(selectedIndex)
            notifyItemChanged(temp)
        } else {
            selectedIndex = -1
            notifyItemChanged(position)
        }
    }

    private fun onSendClick(itemData: JsonObject, itemView: View, view: View) {

        // id, icon, magic, giftName and price must exist. remainCardCount may be absent, in which
        // case it counts as 0.
        this.sendClickListener?.invoke(itemData.get("id").asString, itemData.get("icon").asString, itemData.get("magic").asString, itemData.get("giftName").asString, itemData.get("price").asString, itemView.findViewById<FrameLayout>(R.id.gift_root), itemView.findViewById<LinearLayout>(R.id.ll_layout), itemData.get("remainCardCount")?.asInt ?: 0)
    }

}
