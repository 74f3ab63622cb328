/*
 * Exposes notice and square network calls as RxJava Observables: fetch system messages, follow a
 * user and mark notices read. Each call goes through a lazily created service and a
 * NetworkTransformer tied to the current top activity. A mapper then unwraps BaseResp, turning any
 * non-200 code into an error.
 */
package com.stone.destiny.moments.mvp.api

import api.NoticeApi
import api.SquareApi
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.protocol.BaseResp
import com.brideno.common.net.ApiClient
import com.brideno.common.ui.activity.ActivityStack
import com.google.gson.internal.UnsafeAllocator
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.GetSystemMessageReq
import com.stone.destiny.moments.mvp.api.model.NoticeModeResp
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.UpdateNoticeReadedReq
import com.stone.destiny.network.NetworkTransformer
import mvp.RoomInfoModel
import io.reactivex.Observable
import io.reactivex.functions.Function

class NoticeModel : RoomInfoModel {
    /**
     * Created on first use from the ApiClient instance, then reused for every later call.
     */
    private val noticeApi: NoticeApi by lazy {
        ApiClient.getInstance().createService(NoticeApi::class.java)
    }

    private val squareApi: SquareApi by lazy {
        ApiClient.getInstance().createService(SquareApi::class.java)
    }

    fun getSystemMessages(req: GetSystemMessageReq): Observable<NoticeModeResp> {
        // The top activity is read when this method is called, not at subscription. If it is not a
        // BaseActivity, the transformer receives null.
        return noticeApi.getNoticeMessage(req)
                .compose(NetworkTransformer.createTransformer(ActivityStack.getTopActivity() as? BaseActivity))
                .map(NoticeMessageMapper)
    }

    fun regardUser(req: RegardReq): Observable<BaseData> {
        return squareApi.regardUser(req)
                .compose(NetworkTransformer.createTransformer(ActivityStack.getTopActivity() as? BaseActivity))
                .map(RegardResultMapper)
    }

    fun markNoticeReaded(req: UpdateNoticeReadedReq): Observable<BaseData> {
        return noticeApi.updateNoticeReaded(req)
                .compose(NetworkTransformer.createTransformer(ActivityStack.getTopActivity() as? BaseActivity))
                .map(UpdateReadedMapper)
    }

    /** code 非 200 时抛出 WrapperException；data 为空时返回一个未经构造的空实例 */
    private object NoticeMessageMapper : Function<BaseResp<NoticeModeResp>, NoticeModeResp> {
        override fun apply(t: BaseResp<NoticeModeResp>): NoticeModeResp {
            // Any code other than 200, including 201, throws WrapperException. Inside map, that
            // throw reaches subscribers as onError.
            if (t.code != 200) {
                throw WrapperException(t.code, t.message)
            }
            // UnsafeAllocator creates the object without running a constructor. Fields keep JVM
            // defaults (null, 0, false) even where Kotlin declares them non-null or gives
            // defaults.
            return t.data ?: UnsafeAllocator.create().newInstance(NoticeModeResp::class.java);
        }

    }

    /**
     * Applies the same code check and empty-instance fallback to the follow response.
     */
    private object RegardResultMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200) {
                throw WrapperException(t.code, t.message)
            }
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java);
        }

    }

    /**
     * Applies the same rule to mark-read, so callers always get a non-null BaseData, even when
     * data is absent.
     */
    private object UpdateReadedMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200) {
                throw WrapperException(t.code, t.message)
            }
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java);
        }

    }
}
