/*
 * Request body listing the user ids whose information is being asked for.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class LiveUseInfoReq(
    val userIdList: IntArray
) : BaseReq()
