/*
 * Binds keypad labels into grid cells: each String item becomes a key's text, and two special
 * labels get different styling.
 */
package com.brideno.live.ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import app.binding.KeyBoardItemBinding
import tang.hlcc.chuchu.R

class KeyBoardAdapter(
    layoutResId: Int = R.layout.item_key_board,
    data: MutableList<String>? = arrayListOf()
) : BaseQuickAdapter<String, KeyBoardVH>(layoutResId, data) {
    override fun convert(holder: KeyBoardVH, item: String) {
        // The text size is reset on every bind because holders are recycled; a holder last used
        // for "删除" would otherwise keep 16f.
        holder.binding.tvKey.textSize = 22f
        holder.binding.tvKey.text = item
        // "取消" becomes a blank, background-less, disabled cell, so it shows as a gap in the grid.
        if (item == "取消") {
            holder.binding.tvKey.text = ""
            holder.binding.tvKey.background = null
            holder.binding.tvKey.isEnabled = false
        } else if (item == "删除") {
            holder.binding.tvKey.textSize = 16f
            holder.binding.tvKey.background = null
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): KeyBoardVH {
        // Wraps the inflated item view in its binding so convert can reach tvKey directly.
        return KeyBoardVH(KeyBoardItemBinding.bind(LayoutInflater.from(context).inflate(R.layout.item_key_board, parent, false)))
    }
}
