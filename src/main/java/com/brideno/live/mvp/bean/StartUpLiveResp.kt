/*
 * Response wrapping a single RoomInfo as liveInfoDTO, built on BaseRespData.
 */
package com.brideno.live.mvp.bean

data class StartUpLiveResp(
    val liveInfoDTO: RoomInfo
) : BaseRespData()
