/*
 * Response payload with result code, message and a list of user grade entries.
 */
package com.brideno.live.mvp.bean

import app.user.GuestUserInfo

data class LiveUserInfoResp(
    val code: String,
    val msg: String,
    val userGradeDTOList: List<GuestUserInfo>
)
