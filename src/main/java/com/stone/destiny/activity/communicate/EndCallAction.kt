/*
 * When invoked, it asks the held CallActivity to run switchToVideoCall.
 */
package com.stone.destiny.activity.communicate

class EndCallAction(private val mActivity: CallActivity) : () -> Unit {
    override fun invoke() {
        mActivity.switchToVideoCall()
    }
}
