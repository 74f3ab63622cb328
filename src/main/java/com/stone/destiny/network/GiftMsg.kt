package com.stone.destiny.network

import java.io.Serializable

/*礼物信息*/
data class GiftMsg(
        val giftConsumptionRMB: Float,      // 礼物价格
        val giftName: String,               // 礼物名
        val giftCount: String,              // 礼物数量
        val broadSendName: String,
        val broadAcceptName: String,
        val giftAcceptName: String,         // 接收礼物成员名
        val giftAcceptLogo: String,         // 接收礼物成员头像
        val giftSendName: String,           // 发送礼物成员名
        val giftSendLogo: String            // 发送礼物成员头像
) : Serializable
