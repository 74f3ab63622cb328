/*
 * One page of square posts plus banners and topping posts; both post lists default to empty when
 * omitted from the constructor.
 */
package com.stone.destiny.moments.mvp.api.model

data class SquareDataBean(
    val code: String,
    val current: Int,
    val msg: String,
    val pages: Int,
    val qiySquarePushDTOList: List<SquarePushBean> = emptyList(),
    val size: Int,
    val total: Int,
    val bannerList: List<String>,
    val toppingDTOList: List<SquarePushBean> = emptyList()
)
