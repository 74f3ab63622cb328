/*
 * Builds the room-info request by sending the channel name as a JSON body. It then passes the call
 * through the shared network transformer and unwraps the BaseResp envelope into a RoomInfoResp.
 */
package com.stone.destiny.activity.live.activity

import com.google.gson.JsonObject
import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.protocol.BaseResp
import com.brideno.common.net.ApiClient as RetrofitFactory
import com.stone.destiny.network.ApiClient
import mvp.RoomInfoModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import liveroom.RoomInfoApi

class RequestProxyModel : RoomInfoModel {
    /**
     * Returns the envelope's data or, when data is null, an instance allocated without running any
     * constructor, so its fields keep JVM default values.
     */
    class ResponseMapper : Function<BaseResp<RoomInfoResp>, RoomInfoResp> {
        override fun apply(t: BaseResp<RoomInfoResp>): RoomInfoResp {
            // The when has only an else branch, so every response code takes the same path.
            return when (t.code) {
                else -> t.data ?: UnsafeAllocator.create().newInstance(RoomInfoResp::class.java)
            }
        }
    }

    fun fetchRoomInfo(channelName: String): Observable<RoomInfoResp> {
        // A new service proxy is created on each call.
        val apiService =
            RetrofitFactory.getInstance().createService(RoomInfoApi::class.java)
        val params = JsonObject().apply {
            addProperty("channelName", channelName)
        }
        return apiService.getRoomInfo(params)
            .compose(ApiClient.transformer())
            .map(ResponseMapper())
    }
}
