/*
 * On a top-up result, it shows a loading dialog and asks CallActivity to reload available
 * communication; the string argument is ignored.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

class TopUpResultAction(private val mActivity: CallActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        DialogHelper.showLoadingDialog(mActivity, "加载中...", true)
        mActivity.loadUserAvailableCommunication()
    }
}
