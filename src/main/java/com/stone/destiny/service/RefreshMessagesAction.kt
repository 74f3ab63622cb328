/*
 * Callback that makes the message service reload the user profile.
 */
package com.stone.destiny.service

internal class RefreshMessagesAction(private val service: MessageService) : () -> Unit {

    override fun invoke() {
        service.refreshUserProfile()
    }
}
