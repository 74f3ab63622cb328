/*
 * Fetches the regard list through RegardApi and unwraps it into a GetRegardResp. The call passes
 * through the NetworkTransformer, which is given the top activity if it is a BaseActivity and null
 * otherwise. The map step then rejects non-200 codes and returns the data.
 */
package com.stone.destiny.moments.mvp.api.model

import service.RegardApi
import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.net.ApiClient
import com.brideno.common.ui.activity.ActivityStack
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.NetworkTransformer
import mvp.RoomInfoModel
import io.reactivex.Observable

/**
 * <p>@Description : 获取消息
 *
 */

class GetRegardModel : RoomInfoModel {

    private val api by lazy {
        ApiClient.getInstance().createService(RegardApi::class.java)
    }

    fun getRegardList(req: GetRegardReq): Observable<GetRegardResp> {
        return api.getRegardList(req)
            .compose(
                NetworkTransformer.createTransformer(ActivityStack.getTopActivity() as? BaseActivity)
            ).map {
                // Any code other than 200 becomes a WrapperException, ending the stream with an
                // error instead of a value.
                if (it.code != 200) {
                    throw WrapperException(it.code, it.message)
                }
                // An empty response body still yields a non-null result object
                return@map it.data ?: UnsafeAllocator.create()
                    .newInstance(GetRegardResp::class.java)
            }
    }
}
