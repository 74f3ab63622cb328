/*
 * Download listener that sends the downloaded file as a P2P image message to one account, with
 * anti-spam enabled.
 */
package com.stone.destiny.utils

import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.network.ApiClient
import java.io.File

internal class ImageUploadCallback(
    private val targetAccount: String
) : ApiClient.DownloadListener {
    override fun onSuccess(file: File) {
        UserManager.sendIMMessage(
            MessageBuilder.createImageMessage(targetAccount, SessionTypeEnum.P2P, file),
            antiSpam = true
        )
    }
}
