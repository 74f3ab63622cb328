/*
 * Holds one IMMessage and, when invoked with no arguments, removes it through NIM's
 * MsgService.deleteMsgSelf.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage

class DeleteMessageTask(private val message: IMMessage) : () -> Unit {
    override fun invoke() {
        NIMClient.getService(MsgService::class.java).deleteMsgSelf(message, "")
    }
}
