package com.stone.destiny.activity.live.activity

import app.net.CallbackObserver
import app.net.RxLifecycleBinder
import com.brideno.common.mvp.presenter.BasePresenter
import liveroom.RequestProxyView

class RequestProxyPresenter : BasePresenter<RequestProxyView, RequestProxyModel>() {
    fun fetchRoomInfo(channelName: String) {
        // The subscription is bound to lifecycleProvider. The result only reaches the view while
        // it is still set.
        RxLifecycleBinder.subscribeWithLifecycle(createModel().fetchRoomInfo(channelName),
            CallbackObserver(lifecycleProvider, view, onSuccess = {
                view?.onRoomInfoLoaded(it)
            }))
    }
}
