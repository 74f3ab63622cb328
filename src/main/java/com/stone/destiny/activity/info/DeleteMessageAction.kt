/*
 * No-argument callback that, when invoked, deletes the captured message through the messaging
 * SDK's MsgService.deleteMsgSelf.
 */
package com.stone.destiny.activity.info

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage

internal class DeleteMessageAction(private val message: IMMessage) : () -> Unit {
    override fun invoke() {
        NIMClient.getService(MsgService::class.java)
            .deleteMsgSelf(message, "")
    }
}
