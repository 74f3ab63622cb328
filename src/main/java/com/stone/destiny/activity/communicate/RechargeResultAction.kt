/*
 * On a top-up result, it shows a loading dialog and has CallActivity reload its available
 * communication; the string argument is unused.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.DialogHelper

class RechargeResultAction(private val mActivity: CallActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        DialogHelper.showLoadingDialog(mActivity, "加载中...", true)
        mActivity.loadUserAvailableCommunication()
    }
}
