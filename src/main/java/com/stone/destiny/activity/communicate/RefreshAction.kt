/*
 * When invoked, it calls CallActivity's companion reconnectCallFromTimer with the held activity.
 */
package com.stone.destiny.activity.communicate

class RefreshAction(private val mActivity: CallActivity) : () -> Unit {
    override fun invoke() {
        CallActivity.reconnectCallFromTimer(mActivity)
    }
}
