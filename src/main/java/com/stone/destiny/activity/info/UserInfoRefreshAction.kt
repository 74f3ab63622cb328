/*
 * Callback that runs the activity's loadBlackRelation when invoked.
 */
package com.stone.destiny.activity.info

internal class UserInfoRefreshAction(private val activity: UserInfoActivity) : () -> Unit {
    override fun invoke() {
        activity.loadBlackRelation()
    }
}
