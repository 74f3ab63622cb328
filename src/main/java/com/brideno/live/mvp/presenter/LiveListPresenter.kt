package com.brideno.live.mvp.presenter

import app.banner.BannerItem
import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.live.mvp.bean.CheckLiveStatusReq
import com.brideno.live.mvp.bean.LiveListReq
import com.brideno.live.mvp.model.LiveListModel
import io.reactivex.Observable
import ui.LiveListView

class LiveListPresenter : BasePresenter<LiveListView, LiveListModel>() {
    private var page = 0

    /**
     * The page parameter shadows the field. The banner check and onSuccess use the parameter,
     * while onError adjusts the field.
     */
    private fun requestPage(page: Int) {
        val req = LiveListReq(page, null)
        val listObservable = createModel().getLiveList(req).flatMap { resp ->
            // Item type 0 holds a live room
            val data = resp.liveListDTOList.map {
                BannerItem(0, it)
            }.toMutableList()

            // The first page starts with a banner row (item type 1)
            if (page == 1) {
                // The first page waits for live types as well. If that request fails, the whole
                // page fails and onError rolls the counter back.
                createModel().getLiveTypes().map {
                    // The banner is placed at index 0, ahead of every room item.
                    data.add(0, BannerItem(1, it.bannerList))
                    data
                }
            } else {
                Observable.just(data)
            }
        }

        // Any page above 1 is appended and page 1 replaces the list. The choice uses the page
        // that was requested.
        listObservable.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView(),
                onError = {
                    if (this.page == page) this.page--
                },
                onSuccess = {
                    if (page > 1) {
                        getView()?.onLoadMoreLoaded(true, it)
                    } else {
                        getView()?.onRefreshLoaded(true, it)
                    }
                })
        )
    }

    /**
     * requestTag is passed back with the result so the view can match it to its request. Only the
     * live channel names are delivered.
     */
    fun checkChannelStatus(requestTag: Int, vararg channelName: String) {
        val observable = createModel().checkLiveStatus(CheckLiveStatusReq(arrayOf(*channelName)))
        observable.subscribeWithLifecycle(
            CallbackObserver(
                lifecycleProvider, getView(),
                onSuccess = {
                    getView()?.onRoomState(requestTag, it)
                }
            )
        )
    }

    fun loadNextPage() {
        // The counter moves before the request is made, and onError moves it back.
        requestPage(++page)
    }

    fun refresh() {
        page = 1
        requestPage(page)
    }
}
