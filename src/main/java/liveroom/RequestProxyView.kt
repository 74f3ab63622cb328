package liveroom

import app.mvp.view.PresenterView
import com.stone.destiny.activity.live.activity.RequestProxyPresenter
import com.stone.destiny.activity.live.activity.RoomInfoResp

/**
 * The screen that looks up a live room by its channel before opening it (RequestProxyPresenter).
 */
interface RequestProxyView : PresenterView<RequestProxyPresenter> {

    fun onRoomInfoLoaded(result: RoomInfoResp)
}
