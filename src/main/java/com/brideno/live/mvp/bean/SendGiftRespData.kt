/*
 * Gift-send result payload; unlike its sibling responses, it does not extend BaseRespData.
 */
package com.brideno.live.mvp.bean

data class SendGiftRespData(
    val accountInfoDTO: AccountInfoDTO,
    val availableDuration: AvailableDuration,
    val price: Int = 0,
    val code: Int,
    val giftId: Int,
    val msg: String
)
