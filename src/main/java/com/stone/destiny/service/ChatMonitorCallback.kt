/*
 * Tick handler run for an incoming chat message. If the sender's chat screen is currently open, it
 * hides the message snackbar and stops the service's popup subscription. Otherwise it broadcasts a
 * system-message intent carrying the sender's profile and the text.
 */
package com.stone.destiny.service

import android.content.Intent

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils

internal class ChatMonitorCallback(private val userInfo: NimUserInfo, private val service: MessageService, private val content: String) : Function1<Long, Unit> {

    override fun invoke(it: Long) {
        LogUtils.error("循环监听 nowChatUserId = ${TextChatActivity.currentChatAccount} | userInfo.account = ${userInfo.account}")
        if (TextChatActivity.currentChatAccount == userInfo.account) {
            DialogHelper.dismissMessageSnackbar()
            // Setting the field to null after dispose means a later tick finds no subscription and
            // cannot dispose it again.
            service.popupSubscriber?.dispose()
            service.popupSubscriber = null
        } else {
            Intent().also {
                it.action = "com.stone.destiny.SystemMessage"
                it.putExtra("message_type", "normalMessage")
                it.putExtra("user_info", userInfo)
                it.putExtra("message_content", content)
                service.sendBroadcast(it)
            }
        }
    }
}
