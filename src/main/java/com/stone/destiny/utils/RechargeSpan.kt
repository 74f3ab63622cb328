/*
 * Clickable span that opens the recharge agreement page. Inside CallActivity it first finishes
 * that activity. Its text is drawn without an underline or link color.
 */
package com.stone.destiny.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.communicate.CallActivity

class RechargeSpan(
    private val activity: BaseActivity,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // finish only ends the call screen. The activity object still serves as the context for
        // starting WebActivity on the next line.
        if (activity is CallActivity) activity.finish()
        WebActivity.start(activity, "http://www.app-host.example/homepage/agreement/userRecharge.html")
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
