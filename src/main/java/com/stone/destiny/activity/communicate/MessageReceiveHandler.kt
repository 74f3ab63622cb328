/*
 * Receives a call message with two guard-info objects and stores both on the CallActivity. It then
 * posts a CallReturnInfo event with the call type, CallService.callState and partner info. Finally
 * it shows the message and sends it through UserManager with antiSpam on.
 */
package com.stone.destiny.activity.communicate

import com.google.gson.JsonObject
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.EventHub
import com.stone.destiny.utils.UserManager

class MessageReceiveHandler(private val mActivity: CallActivity) : (IMMessage, JsonObject?, JsonObject?) -> Unit {

    override fun invoke(message: IMMessage, iGuardInfoDTO: JsonObject?, youGuardInfoDTO: JsonObject?) {
        // Null arguments are stored as given and replace any earlier guard info.
        mActivity.iGuardYouInfo = iGuardInfoDTO
        mActivity.youGuardInfo = youGuardInfoDTO
        EventHub.getInstance().post(EventHub.CallReturnInfo(mActivity.mCallType, CallService.callState, mActivity.mChatUserInfo, message = message))
        mActivity.showCallMessage(message)
        UserManager.sendIMMessage(message, antiSpam = true)
    }
}
