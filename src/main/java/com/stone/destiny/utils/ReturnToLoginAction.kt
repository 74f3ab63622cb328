/*
 * Success action after NIM login: it syncs the user's sex, then reports false to the callback.
 */
package com.stone.destiny.utils

import com.stone.destiny.activity.BaseActivity

internal class ReturnToLoginAction(
    private val activity: BaseActivity,
    private val callback: (result: Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        UserManager.syncUserSex(activity)
        callback.invoke(false)
    }
}
