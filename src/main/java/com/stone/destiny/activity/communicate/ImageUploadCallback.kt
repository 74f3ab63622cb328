/*
 * Listener for an image file transfer. On success it wraps the file in a one-to-one image message
 * for the current chat partner and passes it to sendMessage. On error it closes the loading dialog
 * and shows the error text.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.TextView
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.io.File

class ImageUploadCallback(private val activity: TextChatActivity) : ApiClient.DownloadListener {
    override fun onSuccess(file: File) {
        val userInfo = activity.mChatUserInfo
        val message = MessageBuilder.createImageMessage(userInfo.account, SessionTypeEnum.P2P, file)
        // The last flag is true only while the friend request view is hidden, which matches the
        // audio path.
        activity.sendMessage(message, false, false, false, true, activity.findViewById<TextView>(R.id.friendRequestView).visibility == View.GONE)
    }

    override fun onError(errorCode: String, errorMsg: String) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }
}
