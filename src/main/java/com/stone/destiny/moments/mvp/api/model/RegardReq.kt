/*
 * BaseReq request carrying the target user id and a delete flag, both as strings.
 */
package com.stone.destiny.moments.mvp.api.model

import com.brideno.common.mvp.protocol.BaseReq

class RegardReq(
    val regardUserId: String,
    val deleteFlag: String
) : BaseReq()
