/*
 * Requests live data for an anchor through LiveDataModel and hands a successful response to the
 * view's showLiveData, with the subscription bound to the presenter's lifecycle provider.
 */
package com.brideno.live.mvp.presenter

import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.live.mvp.model.LiveDataModel
import ui.LiveDataView

class LiveDataPresenter : BasePresenter<LiveDataView, LiveDataModel>() {
    fun loadMineLiveData(anchorId: String?) {
        val observable = createModel().getMineLiveData(anchorId)
        observable.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(),
                onSuccess = {
                    getView()?.showLiveData(it)
                })
        )
    }
}
