package com.stone.destiny.moments.mvp.api.model

/**
 * <p>@Description : 获取消息
 *
 */

data class GetRegardResp(
    val code: String,
    val current: Int,
    val msg: String,
    val pages: Int,
    val regardList: List<Regard>,
    val size: Int,
    val total: Int
)
