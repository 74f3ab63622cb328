/*
 * Ties list scrolling to LiveListRefreshHelper: auto refresh and its five-minute timer turn on
 * when the list comes to rest, and turn off while it is dragged or settling.
 */
package com.brideno.live.common

import androidx.recyclerview.widget.RecyclerView

class ScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            //滚动停止
            RecyclerView.SCROLL_STATE_IDLE -> {
                LiveListRefreshHelper.setAutoRefreshEnabled(true)
            }

            else -> {
                LiveListRefreshHelper.setAutoRefreshEnabled(false)
            }
        }
    }
}
