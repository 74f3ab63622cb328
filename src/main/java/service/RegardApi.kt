package service

import com.brideno.common.mvp.protocol.BaseResp
import com.stone.destiny.moments.mvp.api.model.GetRegardReq
import com.stone.destiny.moments.mvp.api.model.GetRegardResp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface RegardApi {
    /**
     * One page of the users I follow, or of those following me (regardMeFlag).
     */
    @POST("app/square/getRegardList")
    fun getRegardList(@Body req: GetRegardReq): Observable<BaseResp<GetRegardResp>>
}
