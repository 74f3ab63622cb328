/*
 * Download listener that sends a downloaded audio file as a P2P voice message to one account, with
 * anti-spam on, taking the duration from the first voice phrase.
 */
package com.stone.destiny.utils

import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserPhraseInfo
import java.io.File

internal class AudioUploadCallback(
    private val targetAccount: String,
    private val voicePhrases: ArrayList<UserPhraseInfo>
) : ApiClient.DownloadListener {
    override fun onSuccess(file: File) {
        // voicePhrases must hold at least one entry; its voiceDuration is multiplied by 1000, so 5
        // becomes 5000 milliseconds.
        UserManager.sendIMMessage(
            MessageBuilder.createAudioMessage(
                targetAccount,
                SessionTypeEnum.P2P,
                file,
                voicePhrases[0].voiceDuration.toLong() * 1000
            ),
            antiSpam = true
        )
    }
}
