/*
 * Network observer for a verification code request. Both outcomes dismiss the loading dialog and
 * toast a message; on success the server's msg field is shown and a countdown changes the button's
 * look until it may be used again.
 */
package com.stone.destiny.utils

import android.widget.Button
import app.api.NetworkObserver
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import androidx.core.content.res.ResourcesCompat
import tang.hlcc.chuchu.R

class SendCodeCallback(private val baseActivity: BaseActivity, private val button: Button) : NetworkObserver(baseActivity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(data["msg"].asString)
        // Runs with 61 and 1: onStart sets the unavailable background and minor text colour, each
        // tick shows value minus one followed by S, and the trailing block runs at the end.
        RxTimers.startCountdown(61L, 1L, onStart = {
            button.setBackground(ResourcesCompat.getDrawable(baseActivity.resources, R.drawable.bg_btn_unavailable, null))
            button.setTextColor(ResourcesCompat.getColor(baseActivity.resources, R.color.text_minor, null))
        }, onTick = { value -> button.setText((value - 1).toString() + "S") }) {
            // Restores the bg_btn_male background, text_btn colour and code label; this callback
            // never changes the button's clickability.
            button.setBackground(ResourcesCompat.getDrawable(baseActivity.resources, R.drawable.bg_btn_male, null))
            button.setTextColor(ResourcesCompat.getColor(baseActivity.resources, R.color.text_btn, null))
            button.setText("验证码")
        }
    }
}
