package com.stone.destiny.moments.mvp.api.model

/**
 * <p>@Description : 评论详情
 */

data class CommentDetailResp(
    val code: String,
    val msg: String,
    val qiySquarePushDTO: SquarePushBean
)
