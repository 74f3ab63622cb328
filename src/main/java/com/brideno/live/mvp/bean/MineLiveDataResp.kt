/*
 * Response payload pairing a result code and message with one live data object.
 */
package com.brideno.live.mvp.bean

data class MineLiveDataResp(
    val code: String,
    val liveDataDTO: LiveDataDTO,
    val msg: String
)
