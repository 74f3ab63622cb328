/*
 * Loads call consumption only while CallService still reports WAITING at invoke time; any other
 * call state makes the invocation do nothing.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.service.CallService

class WaitingCallAction(private val mActivity: CallActivity) : () -> Unit {
    override fun invoke() {
        val state = CallService.callState
        if (state == CallActivity.ConnectState.WAITING) {
            mActivity.loadCallConsumption()
        }
    }
}
