/*
 * Tick callback labelling the resend button with value minus one seconds.
 */
package com.stone.destiny.utils

import android.widget.Button

class ResendCountdownAction(private val button: Button) : (Long) -> Unit {
    override fun invoke(value: Long) {
        button.setText("重新获取(" + (value - 1) + "s)")
    }
}
