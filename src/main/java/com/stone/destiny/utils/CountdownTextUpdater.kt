/*
 * Tick callback that writes its numeric argument, less one, onto the button followed by S.
 */
package com.stone.destiny.utils

import android.widget.Button

class CountdownTextUpdater(
    private val button: Button
) : (Long) -> Unit {

    override fun invoke(millisUntilFinished: Long) {
        updateCountdown(millisUntilFinished)
    }

    fun updateCountdown(millisUntilFinished: Long) {
        // For example, 60 makes the button read "59S".
        button.text = "${millisUntilFinished - 1}S"
    }
}
