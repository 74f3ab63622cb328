/*
 * Balance and consumption figures for one user, extending BaseRespData.
 */
package com.brideno.live.mvp.bean

/**
 * userId is an Int here, unlike the String userId in the request classes.
 */
data class UserDiamondResp(
    val alreadyDiamondBal: Int,
    val callingConsumed: Int,
    val diamondBal: Int,
    val giftConsumed: Int,
    val newUserFlag: Boolean,
    val rechargeBal: Int,
    val userId: Int,
    val videoConsumed: Int,
    val voiceConsumed: Int,
    val wordConsumed: Int
) : BaseRespData()
