/*
 * Network observer for an SMS code request. Either outcome closes the loading dialog. On success
 * it toasts the server's msg, blocks the send button and starts a countdown whose actions update
 * the button and later restore it.
 */
package com.stone.destiny.utils

import android.widget.Button
import app.api.NetworkObserver
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity

class SmsCodeCallback(
    private val activity: BaseActivity,
    private val button: Button,
) :
    NetworkObserver(activity) {
    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        // A missing "msg" key gives a null element, and asString then throws before the countdown
        // starts.
        val smsResult = data["msg"].asString
        ToastUtils.showShortToast(smsResult)
        // Clicks are blocked before the countdown starts. ResendEnableAction gets the button back
        // when the countdown finishes.
        button.isClickable = false
        RxTimers.startCountdown(
            61, 1,
            onStart = GreyTextColorAction(button, activity),
            onTick = ResendCountdownAction(button),
            onFinish = ResendEnableAction(button, activity)
        )
    }
}
