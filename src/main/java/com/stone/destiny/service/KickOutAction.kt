/*
 * Logs the user out after a forced status change. It clears the stored HTTP token, marks the user
 * logged out and stops the message service. Then, only if the app is in the foreground, it
 * broadcasts a kickOut system message carrying the status code.
 */
package com.stone.destiny.service

import android.content.Intent
import com.netease.nimlib.sdk.StatusCode
import com.stone.destiny.utils.UserManager
import app.support.PreferencesStore
import app.support.ViewUtils

internal class KickOutAction(
    private val service: MessageService,
    private val code: StatusCode
) : () -> Unit {

    override fun invoke() {
        kickOut()
    }

    fun kickOut() {
        PreferencesStore.putString("http_token", "")
        UserManager.updateLoginState(service, false)
        MessageService.stopMessageService(service)
        
        if (ViewUtils.isAppForeground(service)) {
            val broadcastIntent = Intent().apply {
                action = "com.stone.destiny.SystemMessage"
                putExtra("message_type", "kickOut")
                putExtra("state", code)
            }
            service.sendBroadcast(broadcastIntent)
        }
    }
}
