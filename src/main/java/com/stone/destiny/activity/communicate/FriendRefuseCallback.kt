/*
 * Request callback for refusing a friend request. On success it sends the chat partner a refusal
 * marker text tagged as a friend message; on failure it shows a toast.
 */
package com.stone.destiny.activity.communicate

import callback.SimpleRequestCallback as BaseRequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import app.toast.ToastUtils

class FriendRefuseCallback(private val activity: TextChatActivity) : BaseRequestCallback<Void>() {
    override fun onSuccess(result: Void?) {
        val userInfo = activity.mChatUserInfo
        val message = MessageBuilder.createTextMessage(
            userInfo.account,
            SessionTypeEnum.P2P,
            "<[friend_refused]>"
        )
        message.remoteExtension = mapOf<String, Any>("msg_type" to "msg_type_friend")
        // The flags are the same as in the agree path, but the friend request view is left as it
        // is.
        activity.sendMessage(message, true, false, true, true, false)
    }

    override fun onException(exception: Throwable?) {
        ToastUtils.showShortToast("处理好友申请失败，请稍后再试")
    }
}
