/*
 * Click handler that ignores its View and opens the top-up dialog showing the current diamond
 * balance text; the string the dialog passes on success is discarded.
 */
package com.stone.destiny.utils

import android.view.View
import com.stone.destiny.activity.BaseActivity

internal class ShowRechargePrompt(
    private val activity: BaseActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        DialogHelper.showTopUpDialog(
            activity = activity,
            title = "开始充值",
            balance = UserManager.getDiamondBalanceText(),
            onSuccess = NoOpStringHandler
        )
    }
}
