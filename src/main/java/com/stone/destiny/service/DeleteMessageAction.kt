/*
 * Callback that removes the given message through the NIM message service's deleteMsgSelf call.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage

internal class DeleteMessageAction(private val message: IMMessage) : () -> Unit {

    override fun invoke() {
        NIMClient.getService(MsgService::class.java).deleteMsgSelf(message, "")
    }
}
