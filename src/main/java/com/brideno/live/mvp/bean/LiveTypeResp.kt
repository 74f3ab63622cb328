/*
 * Response payload with result code and message, live type names, banners, ranking link, grade
 * values, and feature switch and permission flags.
 */
package com.brideno.live.mvp.bean

data class LiveTypeResp(
    val code: String,
    val grade: String,
    val effectGrade: Int,
    val rankingListUrl: String,
    val bannerList: List<BannerData>,
    val liveTaskSwitch: Int,
    val wishGiftSwitch: Int,
    val liveTypeList: List<String>,
    val startLiveFlag: Boolean,
    val debutPermission: Boolean,
    val msg: String
)
