package liveroom

import com.brideno.common.mvp.protocol.BaseResp
import com.google.gson.JsonObject
import com.stone.destiny.activity.live.activity.RoomInfoResp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * One live room by its channel name (RequestProxyModel).
 */
interface RoomInfoApi {

    /**
     * @param params {"channelName": …}
     */
    @POST("app/live/getRoomInfo")
    fun getRoomInfo(@Body params: JsonObject): Observable<BaseResp<RoomInfoResp>>
}
