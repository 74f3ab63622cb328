package com.stone.destiny.moments.mvp.api.model

import com.brideno.common.mvp.protocol.BaseReq

/**
 * <p>@Description : 获取系统消息
 *
 */

class GetSystemMessageReq(
    val current: String,
    val size: String,
    val time: String,
    val messageType: String
) : BaseReq()
