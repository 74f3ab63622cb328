/*
 * Pages through regard entries for a RegardView and sends regard requests. loadFirstPage sets
 * pageIndex to 1 and loadNextPage increments it. Both pass regardMeFlag to loadRegards, which
 * routes page 1 to onRefreshData and later pages to onLoadMoreData. The caller must pass the same
 * flag on each call to keep one list consistent, because the flag is not stored here.
 */
package com.stone.destiny.moments.mvp.presenter

import com.brideno.common.mvp.presenter.BasePresenter
import com.stone.destiny.moments.mvp.api.SquareModel
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.GetRegardModel
import com.stone.destiny.moments.mvp.api.model.GetRegardReq
import com.stone.destiny.moments.mvp.api.model.GetRegardResp
import com.stone.destiny.moments.mvp.api.model.RegardReq
import contract.RegardView
import app.net.CallbackObserver
import app.net.subscribeWithLifecycle

class RegardPresenter : BasePresenter<RegardView, GetRegardModel>() {
    private var pageIndex = 0
    /**
     * Created eagerly with the presenter and used only by submitRegard.
     */
    private val squareModel = SquareModel()

    companion object {
        const val PAGE_SIZE = 10
    }

    private fun loadRegards(page: Int, regardMeFlag: String) {
        val req = GetRegardReq(page.toString(), PAGE_SIZE.toString(), regardMeFlag)
        createModel().getRegardList(req)
            .subscribeWithLifecycle(CallbackObserver<GetRegardResp>(lifecycleProvider, getView(),
                {
                    // Step the page back so the failed page is requested again
                    pageIndex -= 1
                },
                {
                    // Page 1 replaces the list and later pages append; hasMore is page <
                    // pages.
                    if (page > 1) {
                        getView()?.onLoadMoreData(page < it.pages, it.regardList)
                    } else {
                        getView()?.onRefreshData(page < it.pages, it.regardList)
                    }
                }))
    }

    fun loadNextPage(regardMeFlag: String) {
        // Increments before the request, e.g. after page 3 this requests 4; on failure it is
        // stepped back to 3.
        pageIndex++
        loadRegards(pageIndex, regardMeFlag)
    }

    fun loadFirstPage(regardMeFlag: String) {
        pageIndex = 1
        loadRegards(pageIndex, regardMeFlag)
    }

    fun submitRegard(req: RegardReq, result: (BaseData) -> Unit) {
        // Goes through SquareModel rather than createModel(), and hands the full BaseData to the
        // caller without checking its code.
        squareModel.regardUser(req)
            .subscribeWithLifecycle(CallbackObserver<BaseData>(lifecycleProvider, getView(), onSuccess = {
                result(it)
            }))
    }
}
