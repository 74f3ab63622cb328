/*
 * Holds an account snapshot carried in ActionRecordResp: a set of balances, totals consumed for
 * calls, gifts, video, voice and private chat, the user id and a new-user flag, all as Int except
 * the flag.
 */
package com.brideno.live.mvp.bean

data class AccountInfoDTO(
    val alreadyDiamondBal: Int,
    /**
     *通话消耗
     */
    val callingConsumed: Int,
    val diamondBal: Int,
    /**
     *礼物消耗
     */
    val giftConsumed: Int,
    /**
     *是否为新用户
     */
    val newUserFlag: Boolean,
    /**
     *可用余额
     */
    val rechargeBal: Int,
    /**
     *用户id
     */
    val userId: Int,
    /**
     *视频消耗
     */
    val videoConsumed: Int,
    /**
     *语音消耗
     */
    val voiceConsumed: Int,
    /**
     *私聊消耗
     */
    val wordConsumed: Int
)
