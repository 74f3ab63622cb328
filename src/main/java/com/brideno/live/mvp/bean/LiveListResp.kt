/*
 * Holds one page of live rooms with paging counts and a result code.
 */
package com.brideno.live.mvp.bean

data class LiveListResp(
    val code: String,
    val current: Int,
    val liveListDTOList: List<RoomInfo>,
    val msg: String,
    val pages: Int,
    val size: Int,
    val total: Int
)
