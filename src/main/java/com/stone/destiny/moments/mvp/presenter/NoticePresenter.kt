/*
 * Pages through square-type system notices for a NoticeView and handles the related one-off
 * requests. loadFirstPage resets pageIndex to 1 and loadNextPage increments it. Both then call
 * loadMessages, which builds a request from the page, PAGE_SIZE, the current time and the SQUARE
 * type. The response goes to onNoticesLoaded for page 1 and to onMoreNoticesLoaded for later
 * pages. pageIndex is the only shared state, and it starts at 0, so a first loadNextPage also
 * requests page 1. The remaining methods report through a callback or the log and leave pageIndex
 * alone.
 */
package com.stone.destiny.moments.mvp.presenter

import com.brideno.common.mvp.presenter.BasePresenter
import com.stone.destiny.moments.mvp.api.NoticeModel
import com.stone.destiny.moments.mvp.api.SquareModel
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.CommentDetailResp
import com.stone.destiny.moments.mvp.api.model.GetSystemMessageReq
import com.stone.destiny.moments.mvp.api.model.NoticeModeResp
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.SquareListReq
import com.stone.destiny.moments.mvp.api.model.SystemMessageType
import com.stone.destiny.moments.mvp.api.model.UpdateNoticeReadedReq
import com.stone.destiny.utils.LogUtils
import contract.NoticeView
import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import app.toast.TimeFormat

class NoticePresenter : BasePresenter<NoticeView, NoticeModel>() {
    private var pageIndex = 0
    /**
     * Created on first use, so it exists only once queryPushSquare runs.
     */
    private val squareModel by lazy { SquareModel() }

    companion object {
        const val PAGE_SIZE = 10
    }

    private fun loadMessages(page: Int) {
        val req = GetSystemMessageReq(
            page.toString(),
            PAGE_SIZE.toString(),
            TimeFormat.formatNow("yyyy-MM-dd HH:mm:ss"),
            SystemMessageType.SQUARE.name
        )
        createModel().getSystemMessages(req)
            .subscribeWithLifecycle(CallbackObserver<NoticeModeResp>(lifecycleProvider, getView(),
                {
                    // Step the page back so the failed page is requested again
                    pageIndex -= 1
                },
                {
                    // Page 1 replaces the list and later pages append. hasMore is page <
                    // pages, e.g. page 2 of 3 gives true and page 3 of 3 gives false.
                    if (page > 1) {
                        getView()?.onMoreNoticesLoaded(page < it.pages, it.systemMessageList)
                    } else {
                        getView()?.onNoticesLoaded(page < it.pages, it.systemMessageList)
                    }
                }))
    }

    fun loadNextPage() {
        // The page is advanced before the request, e.g. after page 2 this asks for 3, and a
        // failure steps it back to 2.
        pageIndex++
        loadMessages(pageIndex)
    }

    fun loadFirstPage() {
        pageIndex = 1
        loadMessages(pageIndex)
    }

    fun queryPushSquare(pushId: String, result: (Boolean) -> Unit) {
        // Only pushId is set on the request. The callback gets false only when the response code
        // equals 30001054 and true for any other code. No view is passed to the observer.
        squareModel.getCommentDetailTolerant(SquareListReq(null, null, null, pushId))
            .subscribeWithLifecycle(CallbackObserver<CommentDetailResp>(lifecycleProvider, null, onSuccess = {
                result(it.code != "30001054")
            }))
    }

    fun submitRegard(req: RegardReq, result: (BaseData) -> Unit) {
        // Uses this presenter's own model, while RegardPresenter sends the same request type
        // through SquareModel.
        createModel().regardUser(req)
            .subscribeWithLifecycle(CallbackObserver<BaseData>(lifecycleProvider, getView(), onSuccess = {
                result(it)
            }))
    }

    fun markNoticeRead(systemMessageTime: String) {
        // The given time is sent together with the SQUARE type. The reply message is only logged,
        // and no view is passed to the observer.
        val req = UpdateNoticeReadedReq(systemMessageTime, SystemMessageType.SQUARE.name)
        createModel().markNoticeReaded(req)
            .subscribeWithLifecycle(CallbackObserver<BaseData>(lifecycleProvider, null, onSuccess = {
                LogUtils.error(it.msg)
            }))
    }
}
