/*
 * Action that inserts a fixed local tip message into the conversation with the current chat
 * partner through UserManager.insertTipMessage.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.UserManager

internal class GiftTipAction(private val activity: TextChatActivity) : () -> Unit {
    fun sendGiftTip() {
        val userInfo = activity.mChatUserInfo
        UserManager.insertTipMessage(userInfo.account, "温馨提示：初识阶段不建议赠送大量礼物，请您理智消费。")
    }

    override fun invoke() = sendGiftTip()
}
