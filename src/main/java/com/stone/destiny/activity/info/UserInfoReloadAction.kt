/*
 * Callback that runs the activity's loadCloseFriendInfo when invoked.
 */
package com.stone.destiny.activity.info

internal class UserInfoReloadAction(private val activity: UserInfoActivity) : () -> Unit {
    override fun invoke() {
        activity.loadCloseFriendInfo()
    }
}
