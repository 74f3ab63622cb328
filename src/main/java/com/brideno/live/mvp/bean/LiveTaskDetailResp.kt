/*
 * Response payload that pairs a result code and message with one live task's details.
 */
package com.brideno.live.mvp.bean

data class LiveTaskDetailResp(
    val code: Int,
    val liveTaskDTO: LiveTaskDTO,
    val msg: String
)
