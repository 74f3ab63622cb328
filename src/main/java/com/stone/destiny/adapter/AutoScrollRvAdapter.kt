package com.stone.destiny.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for AutoScrollRecyclerView: the items are laid out twice in a row, so the view can
 * scroll through the first copy and, once the second copy reaches the top, jump back to position 0
 * without a visible change. Subclasses create and bind the rows, reading items with getItem.
 */
abstract class AutoScrollRvAdapter<T>(protected val items: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The position where the second copy begins.
     */
    fun getHeaderCount2(): Int = items.size

    override fun getItemCount(): Int = items.size * 2

    fun getItem(position: Int): T = items[position % items.size]
}
