/*
 * Handles one incoming call message. It posts a CallReturnInfo event carrying the call type,
 * current CallService.callState and partner info, shows the message on the CallActivity, then
 * passes it to UserManager.sendIMMessage with antiSpam true.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.EventHub
import com.stone.destiny.utils.UserManager

class MessageReceiveListener(private val mActivity: CallActivity) : (IMMessage) -> Unit {

    override fun invoke(message: IMMessage) {
        EventHub.getInstance().post(EventHub.CallReturnInfo(mActivity.mCallType, CallService.callState, mActivity.mChatUserInfo, message = message))
        mActivity.showCallMessage(message)
        UserManager.sendIMMessage(message, antiSpam = true)
    }
}
