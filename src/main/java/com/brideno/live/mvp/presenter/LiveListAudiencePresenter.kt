package com.brideno.live.mvp.presenter

import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.live.mvp.bean.LiveListReq
import com.brideno.live.mvp.model.LiveListModel
import ui.LiveListAudienceView

class LiveListAudiencePresenter : BasePresenter<LiveListAudienceView, LiveListModel>() {
    /**
     * This starts at 0, so refresh() must run before loadNextPage() to start from page 1.
     */
    var page = 0
    var loadingMore = false

    private fun requestPage(page: Int) {
        val req = LiveListReq(page, "1")
        val append = this.loadingMore
        val observable = createModel().getLiveList(req)
        observable.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(),
                onError = {
                    // Roll the page counter back so the failed page is requested again, unless a
                    // later refresh or load has already moved it.
                    if (this.page == page) this.page--
                },
                onSuccess = {
                    if (append) {
                        // loadingMore is read when the request is sent, not when the response
                        // arrives.
                        getView()?.appendRooms(true, it.liveListDTOList.toMutableList())
                    } else {
                        getView()?.showRooms(true, it.liveListDTOList.toMutableList())
                    }
                })
        )
    }

    fun loadNextPage() {
        loadingMore = true
        // The counter moves before the request is made. If the request fails, onError moves it
        // back, so 2 goes to 3 and returns to 2.
        requestPage(++page)
    }

    fun refresh() {
        loadingMore = false
        // A failed refresh leaves page at 0, so the next loadNextPage asks for page 1 again.
        page = 1
        requestPage(page)
    }
}
