/*
 * Gift-sending request parameters, built on BaseReq.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

/**
 * homeownerUserId and wishGiftId default to empty strings, so callers may leave them out.
 */
data class SendGiftReq(
    val availableDurationFlag: Int,
    val channelName: String,
    val giftCount: Int,
    val giftId: String,
    val homeownerUserId: String = "",
    val puserId: String,
    val source: String,
    val wishGiftId: String = ""
) : BaseReq()
