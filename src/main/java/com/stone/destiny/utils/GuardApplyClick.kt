/*
 * Click handler that ignores the clicked view and opens the expense limit dialog for the given
 * account, with both remaining arguments passed as null.
 */
package com.stone.destiny.utils

import android.view.View
import com.stone.destiny.activity.BaseActivity

class GuardApplyClick(private val activity: BaseActivity, private val account: String) : (View) -> Unit {
    override fun invoke(p1: View) {
        DialogHelper.showExpenseLimitDialog(activity, account, null, null)
    }
}
