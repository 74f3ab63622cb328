/*
 * A click handler that opens the top-up dialog with the current diamond balance text.
 * RechargeResultAction runs on the dialog's result to reload the call allowance.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager

class RechargeClickListener(private val mActivity: CallActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        DialogHelper.showTopUpDialog(mActivity, "开始充值", UserManager.getDiamondBalanceText(), RechargeResultAction(mActivity))
    }
}
