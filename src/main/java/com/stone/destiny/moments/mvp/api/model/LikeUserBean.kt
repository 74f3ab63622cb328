package com.stone.destiny.moments.mvp.api.model

/**
 * <p>@Description : 点赞的用户的模型
 *
 */

class LikeUserBean(
    val userId: String,
    val userLogo: String?
)
