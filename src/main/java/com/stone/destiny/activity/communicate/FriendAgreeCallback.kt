/*
 * Request callback for accepting a friend request. On success it sends the chat partner a marker
 * text message tagged as a friend message and hides the friend request view. On failure it only
 * shows a toast.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.TextView
import callback.SimpleRequestCallback as BaseRequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class FriendAgreeCallback(private val activity: TextChatActivity) : BaseRequestCallback<Void>() {
    override fun onSuccess(result: Void?) {
        val userInfo = activity.mChatUserInfo
        val message = MessageBuilder.createTextMessage(
            userInfo.account,
            SessionTypeEnum.P2P,
            "<[friend_agreed]>"
        )
        message.remoteExtension = mapOf<String, Any>("msg_type" to "msg_type_friend")
        activity.sendMessage(message, true, false, true, true, false)
        // Hiding this view makes the image and audio upload callbacks pass true as their last
        // sendMessage flag.
        activity.findViewById<TextView>(R.id.friendRequestView).visibility = View.GONE
    }

    override fun onException(exception: Throwable?) {
        ToastUtils.showShortToast("处理好友申请失败，请稍后再试")
    }

}
