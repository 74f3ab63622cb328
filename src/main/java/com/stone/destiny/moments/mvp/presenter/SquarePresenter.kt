/*
 * Sends square-related requests through mModel and binds every subscription to lifecycleProvider
 * through subscribeWithLifecycle and a CallbackObserver. On success, most calls pass the result
 * either to a callback from the caller or to a matching SquareView method. That view is reached
 * through getView(), which may be null, and then delivery is skipped. loadCommentsByUser is the
 * only path that reshapes data before delivery: it merges the response into year and day groups
 * inside a list owned by the caller, so that successive pages build up in the same list.
 */
package com.stone.destiny.moments.mvp.presenter

import android.annotation.SuppressLint
import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import app.toast.TimeFormat
import app.ui.adapter.FileEntry
import contract.SquareView
import com.google.gson.JsonObject
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.protocol.BaseReq
import com.stone.destiny.moments.mvp.api.SquareModel
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.CustomerServiceInfoResp
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.SquareDataBean
import com.stone.destiny.moments.mvp.api.model.SquareListReq
import com.stone.destiny.moments.mvp.api.model.group.CommentItemMonthDay
import com.stone.destiny.moments.mvp.api.model.group.CommentItemYear
import retrofit2.http.Body

class SquarePresenter : BasePresenter<SquareView, SquareModel>() {
    /**
     * Mutates and returns the same list it is given. Each item is keyed by its formatted year and
     * by its yyyy-MM-dd day. A new year gets a fresh group holding one day group, a new day inside
     * a known year is appended, and otherwise the item joins its existing day. For example, two
     * items from one day and one from another day of the same year, merged into an empty list,
     * give one year group holding day groups of two items and one item. Groups keep arrival order
     * and are never sorted.
     */
    private fun groupCommentsByDate(
        req: GetCommentReq,
        old: MutableList<CommentItemYear>,
        monthDayFormat: String,
        data: SquareDataBean
    ): MutableList<CommentItemYear> {
        // Overwritten with this response's item count rather than a running total; req is later
        // handed back to onCommentsLoaded.
        req.pageCount = (data.qiySquarePushDTOList.size)
        data.qiySquarePushDTOList.forEach { item->
            val yearID = TimeFormat.convertDateFormat(item.pushTime, "yyyy年").toString()
            val dayID = TimeFormat.convertDateFormat(item.pushTime, "yyyy-MM-dd").toString()
            // Linear search by id, so it assumes year ids stay unique within old, which this
            // method preserves.
            val yearData = old.find {
                it.id == yearID
            }
            if (yearData==null){
                old.add(CommentItemYear().apply {
                    id = yearID
                    showName = yearID
                    monthDayList.add(CommentItemMonthDay().apply {
                        id = dayID
                        // The display name uses the caller's monthDayFormat, while the id uses a
                        // fixed pattern, so grouping does not depend on the display format.
                        showName = TimeFormat.convertDateFormat(item.pushTime, monthDayFormat).toString()
                        commentDataList.add(item)
                    })
                })
            } else {
                val monthDayData = yearData.monthDayList.find { it.id == dayID }
                if (monthDayData == null) {
                    yearData.monthDayList.add(CommentItemMonthDay().apply {
                        id = dayID
                        showName = TimeFormat.convertDateFormat(item.pushTime, monthDayFormat).toString()
                        commentDataList.add(item)
                    })
                } else {
                    monthDayData.commentDataList.add(item)
                }
            }
        }
        return old
    }

    /**
     * result runs only on success; CallbackObserver also receives the view.
     */
    fun praisePush(pushId: String, result: (BaseData) -> Unit) {
        mModel.likeComment(pushId).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView(),
                onSuccess = {
                    result(it)
                })
        )

    }

    fun cancelPraise(pushId: String, result: (BaseData) -> Unit) {
        mModel.dislikeComment(pushId).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView(),
                onSuccess = {
                    result(it)
                })
        )
    }

    fun loadCommentDetail(req: SquareListReq) {
        mModel.getCommentDetail(req)
            .subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView(), onSuccess = {
                getView()?.showCommentDetail(it)
            }))
    }

    @SuppressLint("CheckResult")
    fun getCustomerServiceInfo(param: JsonObject, success: (CustomerServiceInfoResp) -> Unit) {
        mModel.getCustomerServiceInfo(param).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView(),
                onSuccess = {
                    success(it)
                })
        )


    }

    fun loadLabels(@Body req: BaseReq) {
        mModel.getLabels(req).subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView(), onSuccess = {
            getView()?.onLabelsLoaded(it)
        }))
    }

    fun loadSquareList(req: SquareListReq) {
        mModel.getSquareLists(req).subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView(), onSuccess = {
            getView()?.showSquareList(it)
        }))
    }

    /**
     * Like praisePush, the callback fires only on success.
     */
    fun deletePush(pushId: String, result: (BaseData) -> Unit) {
        mModel.deleteComment(pushId).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView(),
                onSuccess = {
                    result(it)
                })
        )
    }

    fun checkPushValid(pushId: String, result: (Boolean) -> Unit) {
        // The request carries only pushId. result receives false only when the response code
        // equals "30001054" and true for any other code. A null view is passed here, unlike the
        // other calls.
        mModel.getCommentDetailTolerant(SquareListReq(null, null, null, pushId))
            .subscribeWithLifecycle(
                CallbackObserver(lifecycleProvider, null, onSuccess = {
                    result(it.code != "30001054")
                })
            )
    }


    @SuppressLint("CheckResult")
    fun loadCommentsByUser(
        old: MutableList<CommentItemYear>, req: GetCommentReq
    ) {
        // map runs groupCommentsByDate on the response before onSuccess, so old is already updated
        // when onCommentsLoaded receives that same list instance.
        mModel.getCommentByUser(req)
            .map {
                groupCommentsByDate(req, old, "M,dd", it)
            }
            .subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView(), onSuccess = {
                getView()?.onCommentsLoaded(it, req)
            }))
    }


    /*上传新的一条公告*/
    fun publishPush(
        content: String?,
        address: String?,
        label: String?,
        medias: List<FileEntry>
    ) {
        // Success goes to the view's onPublishSuccess rather than to a callback.
        mModel.publishSquare(content, address, label, medias).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView(),
                onSuccess = {
                    getView()?.onPublishSuccess(it)
                })
        )
    }

    /**
     * The regard request is forwarded unchanged; result is called only on success.
     */
    fun followUser(req: RegardReq, result: (BaseData) -> Unit) {
        mModel.regardUser(req).subscribeWithLifecycle(
            CallbackObserver(
                lifecycleProvider,
                getView(),
                onSuccess = {
                    result(it)
                }
            )
        )
    }
}
