package ui

import app.banner.BannerItem
import app.mvp.view.PresenterView
import com.brideno.live.mvp.presenter.LiveListPresenter

/**
 * The live room list (LiveListPresenter).
 */
interface LiveListView : PresenterView<LiveListPresenter> {

    /**
     * The first page; it starts with the banner row.
     */
    fun onRefreshLoaded(isRefresh: Boolean, list: List<BannerItem>)

    fun onLoadMoreLoaded(isRefresh: Boolean, list: List<BannerItem>)

    /**
     * The answer to checkChannelStatus: position is its request tag, list the channels that are
     * live.
     */
    fun onRoomState(position: Int, list: List<String>)
}
