package ui

import app.mvp.view.PresenterView
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.presenter.LiveListAudiencePresenter

/**
 * The pager of live rooms an audience member swipes through (LiveListAudiencePresenter).
 */
interface LiveListAudienceView : PresenterView<LiveListAudiencePresenter> {

    /**
     * The rooms replace those shown.
     */
    fun showRooms(isRefresh: Boolean, list: MutableList<RoomInfo>)

    /**
     * The rooms of the next page follow those shown.
     */
    fun appendRooms(isRefresh: Boolean, list: MutableList<RoomInfo>)
}
