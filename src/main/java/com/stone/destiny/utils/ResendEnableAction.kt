/*
 * Countdown-finished callback restoring the resend button: clickable again, dark color_FF07082F
 * text and the "get verification code" label.
 */
package com.stone.destiny.utils

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class ResendEnableAction(private val button: Button, private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        button.setClickable(true)
        button.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.color_FF07082F, null))
        button.setText("获取验证码")
    }
}
