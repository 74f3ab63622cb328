/*
 * Clickable span that opens the recharge agreement in WebActivity. Unlike RechargeSpan, it never
 * finishes the host activity.
 */
package com.stone.destiny.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity

class UserRechargeSpan(
    private val activity: BaseActivity,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebActivity.start(activity, "http://www.app-host.example/homepage/agreement/userRecharge.html")
    }

    override fun updateDrawState(ds: TextPaint) {
        // super is not called, so the text keeps the paint's normal color instead of the link
        // color.
        ds.isUnderlineText = false
    }
}
