/*
 * Mutable diamond balance with totals consumed per category; none of the seven Int fields has a
 * default, so each must be passed.
 */
package com.stone.destiny.network

import java.io.Serializable

data class UserDiamondBalance(
    var diamondBal: Int,
    var wordConsumed: Int,
    var voiceConsumed: Int,
    var videoConsumed: Int,
    var giftConsumed: Int,
    var alreadyDiamondBal: Int,
    var rechargeBal: Int
): Serializable
