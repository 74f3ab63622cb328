/*
 * Reads post notices and marks them read through the system-message endpoints. These are the same
 * paths that ApiService reaches with raw JsonObject bodies, but here the requests and answers are
 * typed beans.
 */
package api

import com.brideno.common.mvp.protocol.BaseResp
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.GetSystemMessageReq
import com.stone.destiny.moments.mvp.api.model.NoticeModeResp
import com.stone.destiny.moments.mvp.api.model.UpdateNoticeReadedReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Post notices are system messages of type "SQUARE", so they use the system-message endpoints.
 */
interface NoticeApi {
    /**
     * Uses the same path as ApiService.querySystemMessage, but the request is a typed bean and the
     * answer is parsed into NoticeModeResp instead of a raw OutputBean.
     */
    @POST("app/SystemMessage/querySystemMessage")
    fun getNoticeMessage(@Body req: GetSystemMessageReq): Observable<BaseResp<NoticeModeResp>>

    /**
     * Uses the same path as ApiService.updateSystemMessageState, but the answer is parsed into
     * BaseData instead of OutputBean.
     */
    @POST("app/SystemMessage/updateSystemMessageState")
    fun updateNoticeReaded(@Body req: UpdateNoticeReadedReq): Observable<BaseResp<BaseData>>
}
