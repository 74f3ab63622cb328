package com.stone.destiny.utils

import androidx.recyclerview.widget.GridLayoutManager
import com.stone.destiny.adapter.GiftAdapter

class GridSpanSizeLookup(
    private val adapter: GiftAdapter,
) : GridLayoutManager.SpanSizeLookup() {
    // An empty list or the last item takes the whole row of four spans.
    override fun getSpanSize(position: Int) = when {
        adapter.items.size == 0 -> 4
        // The last position counts by itemCount, not data.size. Every other item takes one of four
        // columns.
        adapter.itemCount - 1 != position -> 1
        else -> 4
    }
}
