/*
 * Wraps LiveListApi calls for live-room status and paged room lists, and forwards live-type
 * requests to a LiveModel. Each API call goes through the DiamondServiceFacade transformer and
 * then a map. On code 200 the map returns the payload, or an object built without its constructor
 * when the payload is null. On any other code it throws WrapperException, so the Observable ends
 * in error.
 */
package com.brideno.live.mvp.model

import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.net.ApiClient
import com.brideno.live.mvp.bean.CheckLiveStatusReq
import com.brideno.live.mvp.bean.LiveListReq
import com.brideno.live.mvp.bean.LiveListResp
import com.brideno.live.mvp.bean.LiveStatusResp
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.services.DiamondServiceFacade
import api.LiveListApi
import mvp.RoomInfoModel
import io.reactivex.Observable

class LiveListModel : RoomInfoModel {
    private val api: LiveListApi by lazy {
        ApiClient.getInstance().createService(LiveListApi::class.java)
    }

    /**
     * Created only when getLiveTypes is first called.
     */
    private val liveModel: LiveModel by lazy {
        LiveModel()
    }

    /**
     * Emits only the channel names whose status value is true, so {a=true, b=false} gives [a]. A
     * null status map gives an empty list.
     */
    fun checkLiveStatus(req: CheckLiveStatusReq): Observable<List<String>> {
        return api.checkLiveStatus(req)
            .compose(DiamondServiceFacade.getTransformer())
            .map {
                if (it.code == 200) {
                    it.data ?: UnsafeAllocator.create().newInstance(LiveStatusResp::class.java)
                } else {
                    throw WrapperException(it.code, it.message)
                }
            }
            // Keep only the channels that are currently live
            .map { resp ->
                resp.status.orEmpty().filter { it.value }.map { it.key }
            }
    }

    fun getLiveList(req: LiveListReq): Observable<LiveListResp> {
        return api.getLiveList(req)
            .compose(DiamondServiceFacade.getTransformer())
            .map {
                if (it.code == 200) {
                    it.data ?: UnsafeAllocator.create().newInstance(LiveListResp::class.java)
                } else {
                    throw WrapperException(it.code, it.message)
                }
            }
    }

    fun getLiveTypes(): Observable<LiveTypeResp> {
        return liveModel.fetchLiveTypes()
    }
}
