/*
 * Builds the safety tip message for one P2P session and sends it. It then posts the same message
 * on EventHub as a TIP MessageViewInfo.
 */
package com.stone.destiny.utils

import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.stone.destiny.utils.EventHub as RxBus

internal class SendTipMessageAction(private val targetAccount: String) : () -> Unit {
    override fun invoke() {
        val continued = MessageBuilder.createTipMessage(targetAccount, SessionTypeEnum.P2P).apply {
            content = "温馨提示：聊天过程中请文明用语，色情、欺诈、恶意发广告等不当行为会被永久封号。若遇涉及投资理财、贷款、微信红包、转账汇款、返还金钱等情节，请谨慎社交，及时向平台举报。"
            // tip_local is set to false in the remote extension carried with the message.
            remoteExtension = mapOf("tip_local" to false)
            // With all four flags off, the tip keeps no history, is neither persisted nor roamed,
            // and adds no unread count.
            config = CustomMessageConfig().apply {
                enableHistory = false
                enablePersist = false
                enableRoaming = false
                enableUnreadCount = false
            }
        }
        // The message is sent before the post, so the bus carries the same object that was sent.
        UserManager.sendIMMessage(continued)
        // 展示过程中插入的TIP消息

        RxBus.getInstance().post(
            RxBus.MessageViewInfo(
                messageType = RxBus.MessageViewType.TIP,
                imMessage = continued
            )
        )
    }
}
