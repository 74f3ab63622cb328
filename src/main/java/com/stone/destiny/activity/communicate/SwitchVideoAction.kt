/*
 * Posts a SWITCH_VIDEO CallServiceInfo event naming the local user as initiator and targetId as
 * consumer. It then deletes the held IMMessage through MsgService.deleteMsgSelf.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.stone.destiny.utils.EventHub

internal class SwitchVideoAction(private val i: Int, private val activity: CallActivity, private val targetId: Int, private val message: IMMessage) :
        () -> Unit {
    override fun invoke() {
        // isFree is true only when i is 1; any other value, such as 0 or 2, posts it as false.
        EventHub.getInstance().post(EventHub.CallServiceInfo(
                EventHub.CallAction.SWITCH_VIDEO,
                isFree = i == 1,
                initiatorId = activity.myUserId.toString(),
                consumerId = targetId.toString()
        ))
        NIMClient.getService(MsgService::class.java).deleteMsgSelf(message, "")
    }
}
