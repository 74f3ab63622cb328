package com.stone.destiny.moments.mvp.api.model

import com.brideno.common.mvp.protocol.BaseReq

/**
 * <p>@Description : 获取评论的请求
 *
 */

class GetCommentReq(
    val current: String,
    val size: String,
    val userId: String,
    public var pageCount: Int = 1
) : BaseReq()
