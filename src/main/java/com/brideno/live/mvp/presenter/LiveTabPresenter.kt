/*
 * Runs two LiveModel requests bound to the presenter lifecycle. The debut-condition result goes to
 * a callback supplied by the caller, and the live-type list goes to the view's onTypeLoaded.
 */
package com.brideno.live.mvp.presenter

import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.model.LiveModel
import ui.LiveTabView

class LiveTabPresenter : BasePresenter<LiveTabView, LiveModel>() {
    /**
     * result is invoked only from onSuccess, and no error handler is passed here.
     */
    fun loadBaseData(result: (BaseRespData) -> Unit) {
        createModel().checkDebutCondition().subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(),
                onSuccess = {
                    result.invoke(it)
                }
            )
        )
    }

    fun loadLiveTypes() {
        val observable = createModel().fetchLiveTypes()
        observable.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(),
                onSuccess = { resp ->
                    getView()?.onTypeLoaded(resp)
                }
            )
        )
    }
}
