/*
 * Creates a fresh model for each request and subscribes tied to the lifecycle provider, forwarding
 * a successful RoomInfoResp to the view's onRoomInfoLoaded.
 */
package com.stone.destiny.activity.live.activity

import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import com.brideno.common.mvp.presenter.BasePresenter
import liveroom.RequestProxyView

class RequestProxyPresenter : BasePresenter<RequestProxyView, RequestProxyModel>() {
    fun fetchRoomInfo(channelName: String) {
        createModel().fetchRoomInfo(channelName).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(), onSuccess = {
                getView()?.onRoomInfoLoaded(it)
            }))
    }
}
