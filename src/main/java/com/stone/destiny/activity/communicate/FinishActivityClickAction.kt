/*
 * View callback that finishes the chat activity, ignoring which view was clicked.
 */
package com.stone.destiny.activity.communicate

import android.view.View

internal class FinishActivityClickAction(private val activity: TextChatActivity) : (View) -> Unit {
    fun onFinishClick(v: View) {
        activity.finish()
    }

    override fun invoke(v: View) = onFinishClick(v)
}
