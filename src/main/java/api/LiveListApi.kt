/*
 * Declares the Retrofit calls for the live room list. Each call POSTs a typed request bean and
 * returns an Observable of the BaseResp envelope, which is sent when subscribed.
 */
package api

import com.brideno.common.mvp.protocol.BaseResp
import com.brideno.live.mvp.bean.CheckLiveStatusReq
import com.brideno.live.mvp.bean.LiveListReq
import com.brideno.live.mvp.bean.LiveListResp
import com.brideno.live.mvp.bean.LiveStatusResp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The live room list (LiveListModel).
 */
interface LiveListApi {

    @POST("app/live/checkLiveStatus")
    fun checkLiveStatus(@Body req: CheckLiveStatusReq): Observable<BaseResp<LiveStatusResp>>

    @POST("app/live/getLiveList")
    fun getLiveList(@Body req: LiveListReq): Observable<BaseResp<LiveListResp>>
}
