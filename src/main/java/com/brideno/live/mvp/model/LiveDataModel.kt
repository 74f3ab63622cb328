/*
 * Fetches live data for an anchor id from LiveApi and passes the response through the
 * DiamondServiceFacade transformer. It then unwraps the response: code 200 yields the payload, and
 * any other code becomes an error.
 */
package com.brideno.live.mvp.model

import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.net.ApiClient
import com.brideno.live.mvp.bean.MineLiveDataReq
import com.brideno.live.mvp.bean.MineLiveDataResp
import com.brideno.live.services.DiamondServiceFacade
import api.LiveApi
import mvp.RoomInfoModel
import io.reactivex.Observable

class LiveDataModel : RoomInfoModel {
    /**
     * The service is built on first access and reused by every later call on this model instance.
     */
    private val api: LiveApi by lazy {
        ApiClient.getInstance().createService(LiveApi::class.java)
    }

    fun getMineLiveData(anchorId: String?): Observable<MineLiveDataResp> {
        return api.getMineLiveData(MineLiveDataReq(anchorId))
            .compose(DiamondServiceFacade.getTransformer())
            .map {
                // Only code 200 counts as success. A null payload is replaced by an object built
                // without its constructor, so its fields keep JVM defaults.
                if (it.code == 200) {
                    // A missing payload becomes an empty instance instead of null
                    it.data ?: UnsafeAllocator.create().newInstance(MineLiveDataResp::class.java)
                } else {
                    // Throwing inside map ends the Observable with an error that carries the
                    // server code and message.
                    throw WrapperException(it.code, it.message)
                }
            }
    }
}
