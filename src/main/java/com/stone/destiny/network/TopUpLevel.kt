/*
 * Holds one top-up option as read-only strings, so callers must parse the amounts before doing
 * arithmetic with them.
 */
package com.stone.destiny.network

import java.io.Serializable

data class TopUpLevel(
    val userId: String,
    val firstType: String,
    val rechargeAmt: String, //充值金额
    val discountAmt: String, //折扣金额
    val diamondTap: String,
    val giveAmt: String, //赠送金额
): Serializable
