/*
 * When invoked, ignores the content string, shows a loading dialog, then calls
 * checkCommunication(null) on the activity.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

internal class LoadingStartCallback(
    private val activity: TextChatActivity,
) : (String) -> Unit {
    public override fun invoke(content: String) {
        DialogHelper.showLoadingDialog(activity, "加载中...", true)
        activity.checkCommunication(null)
    }
}
