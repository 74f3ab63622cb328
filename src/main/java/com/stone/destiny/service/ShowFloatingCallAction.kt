/*
 * Deferred callback that opens the service's floating call window for one caller, call type and
 * channel. CallTimeoutAction schedules it through a one-millisecond countdown.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity

internal class ShowFloatingCallAction(
    private val service: MessageService,
    private val info: NimUserInfo,
    private val callType: CallActivity.CallType,
    private val channelName: String
) : () -> Unit {

    override fun invoke() {
        showFloatingCall()
    }

    fun showFloatingCall() {
        service.showCallWindow(info, callType, channelName)
    }
}
