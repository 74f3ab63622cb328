/*
 * Timer callback for an incoming call that has not been taken up. Depending on static call state,
 * it does one of three things: it closes the notification quietly, surfaces the call as a floating
 * window or an in-app broadcast, or tears the call down. Tearing down sends a busy reply and
 * clears the shared timer handle and the service's call fields.
 */
package com.stone.destiny.service

import android.provider.Settings
import android.content.Intent
import call.CallManager
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.MatchingActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import app.support.RxTimers
import app.support.ViewUtils
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.Disposable

internal class CallTimeoutAction(
    private val info: NimUserInfo,
    private val service: MessageService,
    private val channelName: String,
    private val handle: Ref.ObjectRef<Disposable?>,
    private val callType: CallActivity.CallType
) : (Long) -> Unit {

    override fun invoke(tick: Long) {
        // The call screen is hidden but already bound to this caller, so the notification is
        // closed with false and the timer and call state are kept.
        if (!CallService.activityVisible && CallActivity.currentChatUserId == info.account) {
            service.closeCallNotification(false)
            return
        }
        
        // Nothing is shown, bound, matching, active or pending, so the call is surfaced instead of
        // ended. Without overlay permission, and with the app in the background, nothing is shown
        // at all.
        if (!CallService.activityVisible && CallActivity.currentChatUserId == "" && 
            !MatchingActivity.isMatching() && !CallManager.isCallActive() && !CallManager.isCallPending()) {
            
            if (Settings.canDrawOverlays(service)) {
                RxTimers.startCountdown(1L, unit = TimeUnit.MILLISECONDS, onFinish = ShowFloatingCallAction(service, info, callType, channelName))
            } else if (ViewUtils.isAppForeground(service)) {
                val broadcastIntent = Intent().apply {
                    action = "com.stone.destiny.SystemMessage"
                    putExtra("message_type", "callMessage")
                    putExtra("user_info", info)
                    putExtra("call_type", callType)
                    putExtra("channel_name", channelName)
                }
                service.sendBroadcast(broadcastIntent)
            }
            return
        }
        
        LogUtils.error("通话悬浮窗 CallActivity.nowChatUserId = ${CallActivity.currentChatUserId}")
        
        // A busy reply is sent only when the hidden call screen belongs to another user.
        if (!CallService.activityVisible && CallActivity.currentChatUserId != info.account) {
            service.sendBusyMessage(info.account, channelName)
        }
        
        // When the shared handle holds the service's own timeout subscription, the service field
        // is cleared too, so it no longer points at a disposed subscription.
        if (handle.element == service.callTimeoutSubscriber) {
            service.callTimeoutSubscriber?.dispose()
            service.callTimeoutSubscriber = null
        }
        
        handle.element?.dispose()
        handle.element = null
        service.currentCallUserId = ""
        service.closeCallNotification(true)
        DialogHelper.dismissCallNotice(false, false)
    }
}
