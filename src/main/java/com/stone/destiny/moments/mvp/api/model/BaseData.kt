package com.stone.destiny.moments.mvp.api.model

/**
 * <p>@Description : 泛型的数据结构体
 *
 */
data class BaseData(
    val msg: String,
    val code: String,
    var extra: Any? = null
)
