/*
 * String callback that shows the loading dialog, then calls the activity's checkCommunication with
 * null. The string it receives is ignored.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

internal class LoadingCallback(private val activity: TextChatActivity) : (String) -> Unit {
    fun showLoading(action: String) {
        DialogHelper.showLoadingDialog(activity, "加载中...", true)
        activity.checkCommunication(null)
    }

    override fun invoke(action: String) = showLoading(action)
}
