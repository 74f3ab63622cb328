/*
 * Builds HostStatusMessage objects for the live-room chat and marks each with a type code that
 * MessageAdapter reads: 16 for the notice, 17 for greetings and leave notices, and 18 for gifts.
 */
package com.brideno.live.ui.adapter.message

import model.UserInfo2
import java.util.Random
import message.HostStatusMessage
import app.user.GuestUserInfo

object MessageFactory {

    private const val welcomeTip = "欢迎来到直播间!严禁未成年人直播或打赏。直播间内严禁出现违法违规、低俗色情、吸烟酗酒、人身伤害等内容。如主播在直播过程中以不当方式诱导打赏 、私下交易，请谨慎判断，理性消费。"

    const val welcomeMessage = "欢迎来到我的直播间，可以连麦聊聊"

    private val greetings = arrayOf(
        "我来了",
        "欢迎来到我的直播间，可以连麦聊聊"
    )

    fun createRandomGreeting(
        isGuestView: Boolean,
        userInfo: GuestUserInfo
    ): HostStatusMessage {
        // nextInt(100) gives 0 to 99, and % 2 picks one of the two greetings; for example, 37 % 2
        // = 1 selects the welcome text.
        val randomIndex = Random().nextInt(100) % greetings.size
        // 17: 普通聊天消息
        return HostStatusMessage(isGuestView, greetings[randomIndex], userInfo)
            .apply { type = 17 }
    }

    // 16: 直播间提示消息
    fun createWelcomeTip(isGuestView: Boolean, userInfo: GuestUserInfo): HostStatusMessage =
        HostStatusMessage(isGuestView, welcomeTip, userInfo)
            .apply { type = 16 }

    // 18: 礼物消息
    fun createGiftMessage(
        isGuestView: Boolean,
        giftFlowers: Int,
        giftName: String,
        userInfo: UserInfo2
    ): HostStatusMessage =
        HostStatusMessage(isGuestView, " 送出 $giftName X${giftFlowers}", userInfo as GuestUserInfo)
            .apply { type = 18 }

    fun createChatMessage(
        isGuestView: Boolean,
        content: String,
        userInfo: GuestUserInfo
    ): HostStatusMessage =
        HostStatusMessage(isGuestView, content, userInfo)

    fun createLeaveMessage(isGuestView: Boolean, userInfo: GuestUserInfo): HostStatusMessage =
        HostStatusMessage(isGuestView, "离开了直播间", userInfo)
            .apply { type = 17 }
}
