/*
 * Handles expiry of a call wait: invoked as a plain function, it releases the timeout subscription
 * shared through ref and the service, clears the current call user, schedules a call-state reset
 * after 100 ms, posts a TIMEOUT call event and records the call through UserManager in the WAITING
 * state.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity.CallType
import com.stone.destiny.activity.communicate.CallActivity.ConnectState
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import io.reactivex.disposables.Disposable
import app.support.RxTimers

internal class CallTimeout(
    private val ref: Ref.ObjectRef<Disposable?>,
    private val service: MessageService,
    private val userInfo: NimUserInfo,
    private val callType: CallType
) : () -> Unit {

    override fun invoke() {
        this.onTimeout()
    }

    fun onTimeout() {
        // Only clears the service field when it still holds this timer's disposable, so a
        // subscription stored there by a later call is kept.
        if (ref.element == service.callTimeoutSubscriber) {
            service.callTimeoutSubscriber = null
        }
        ref.element = null
        service.currentCallUserId = ""
        RxTimers.startCountdown(100L, unit = TimeUnit.MILLISECONDS, onFinish = ResetCallStateAction(service))
        RxBus.getInstance().post(
            RxBus.CallViewInfo(
                RxBus.CallEventType.TIMEOUT,
                chatUserInfo = userInfo,
                isInitiator = false,
                callType = callType
            )
        )
        UserManager.startCallTimer(service, userInfo, System.currentTimeMillis(), callType, ConnectState.WAITING)
    }
}
