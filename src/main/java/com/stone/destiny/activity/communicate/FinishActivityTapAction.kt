/*
 * View callback that finishes the chat activity, ignoring which view was tapped.
 */
package com.stone.destiny.activity.communicate

import android.view.View

internal class FinishActivityTapAction(private val activity: TextChatActivity) : (View) -> Unit {
    fun onFinishTap(v: View) {
        activity.finish()
    }

    override fun invoke(v: View) = onFinishTap(v)
}
