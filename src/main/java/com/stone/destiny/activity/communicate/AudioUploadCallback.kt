/*
 * Listener for an audio file transfer. On success it wraps the file in a one-to-one audio message
 * for the current chat partner and hands it to the activity's sendMessage. On error it closes the
 * loading dialog and shows the error text.
 */
package com.stone.destiny.activity.communicate

import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.TextView
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.io.File

class AudioUploadCallback(private val activity: TextChatActivity) : ApiClient.DownloadListener {
    override fun onSuccess(file: File) {
        val userInfo = activity.mChatUserInfo
        // The duration is read from the file itself, in ms.
        val message = MessageBuilder.createAudioMessage(userInfo.account, SessionTypeEnum.P2P, file, audioDuration(file))
        // The last flag is true only while the friend request view is hidden, so it follows the
        // friend state.
        activity.sendMessage(message, false, false, false, true, activity.findViewById<TextView>(R.id.friendRequestView).visibility == View.GONE)
    }

    override fun onError(errorCode: String, errorMsg: String) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    private fun audioDuration(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.path)
            // Missing or non-numeric metadata yields 0, as does a RuntimeException from
            // setDataSource. Because release sits in finally, the retriever is freed on every
            // path, including the failing one.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

}
