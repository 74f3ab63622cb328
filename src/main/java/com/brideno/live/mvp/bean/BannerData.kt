/*
 * Immutable value type pairing two URL strings, with generated value equality.
 */
package com.brideno.live.mvp.bean

data class BannerData(
    val bannerImage: String, //图片url
    val url: String //跳转url
)
