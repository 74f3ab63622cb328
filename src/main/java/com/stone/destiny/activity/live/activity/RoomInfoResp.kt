/*
 * Response body holding one room; @Keep keeps it from being shrunk or renamed, so Gson can fill
 * it.
 */
package com.stone.destiny.activity.live.activity

import androidx.annotation.Keep
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.RoomInfo

@Keep
class RoomInfoResp(
    val liveListDTO: RoomInfo,
) : BaseRespData()
