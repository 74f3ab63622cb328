package com.stone.destiny.moments.mvp.api.model

import com.brideno.common.mvp.protocol.BaseReq

/**
 * <p>@Description : 获取消息件
 *
 */

class GetRegardReq(
    val current: String,
    val size: String,
    val regardMeFlag: String
) : BaseReq()
