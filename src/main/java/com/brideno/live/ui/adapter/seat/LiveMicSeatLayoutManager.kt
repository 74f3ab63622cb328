/*
 * Places one to four seat views in fixed arrangements worked out from the container width, and
 * does not scroll. onMeasure must run before layout, because it sets the seat width and height
 * from the measured width. onLayoutChildren then chooses an arrangement by item count and places
 * every child. For counts above four, the old views are scrapped and no new child is added.
 */
package com.brideno.live.ui.adapter.seat

import androidx.recyclerview.widget.RecyclerView

/**
 * 麦位布局管理器
 */
class LiveMicSeatLayoutManager(var topOffset: Int = 50) : RecyclerView.LayoutManager() {

    /**
     * Half of the measured width, set in onMeasure; a width of 1080 gives 540.
     */
    private var seatWidth = 0
    /**
     * seatWidth times 1.77778, so 540 gives 959; only the two-seat case uses it.
     */
    private var seatHeight = 0
    private var spacing = 20 // 麦位间距

    /**
     * 沿用父类的横向滚动设置
     */
    override fun canScrollHorizontally() = super.canScrollHorizontally()

    /**
     * 参数设置
     */
    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

    /**
     * 按麦位数量（1~4）摆放每一个子视图
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount <= 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        // Scrapping first lets getViewForPosition reuse the existing views for the new layout.
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 1) { //单个麦位占满整个区域
            val view = recycler.getViewForPosition(0)
            addView(view)
            measureChildWithMargins(view,0,0)
            // A single seat fills the whole width and height and ignores topOffset.
            layoutDecoratedWithMargins(view, 0, 0, width, height)
            return
        }else if (state.itemCount == 2) { //上排2格麦位
            (0..<itemCount).forEachIndexed { index, position ->
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                // The two seats sit side by side below topOffset; with a width of 1080, seat 1
                // spans 540 to 1080.
                layoutDecoratedWithMargins(
                    view,
                    position * width / 2,
                    topOffset,
                    (index+1)*seatWidth,
                    topOffset+seatHeight
                )
            }
            return
        } else if (state.itemCount == 3) { //上排1格居中(position==0)，下排2格
            // shr 1 halves the width, so 1080 gives 540 and the top seat spans 270 to 810.
            val halfWidth = width shr 1
            (0..<itemCount).forEachIndexed { index, position ->
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view,0,0)
                if (index == 0) { //首位居中
                    layoutDecoratedWithMargins(view,
                        halfWidth-(halfWidth shr 1),
                        topOffset,
                        halfWidth+(halfWidth shr 1),
                        topOffset+halfWidth
                    )
                } else {
                    // The bottom seats are squares of halfWidth; index 1 starts at 0 and index 2
                    // at halfWidth.
                    layoutDecoratedWithMargins(view,
                        (index-1)*halfWidth,
                        topOffset+halfWidth,
                        (index-1)*halfWidth+halfWidth,
                        topOffset+halfWidth*2
                    )
                }
            }
            return
        } else if (state.itemCount == 4) { //2x2宫格
            val halfWidth = width shr 1
            (0..<itemCount).forEachIndexed { index, position ->
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view,0,0)
                // index % 2 picks the column and index / 2 the row, so with a width of 1080, index
                // 3 starts at (540, 540 + topOffset).
                layoutDecoratedWithMargins(view,
                    (index % 2) * halfWidth,
                    (index / 2) * halfWidth + topOffset,
                    (index % 2) * halfWidth + halfWidth,
                    (index / 2) * halfWidth + halfWidth + topOffset
                )
            }
        }
    }

    //测量后按宽度计算麦位宽高
    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)
        seatWidth = width shr 1//除以2，每行2个
        seatHeight = (seatWidth * 1.77778f).toInt()
    }
}
