/*
 * A stateless singleton click handler that posts a CallServiceInfo event with SWITCH_CAMERA_FACING
 * on EventHub.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import com.stone.destiny.utils.EventHub

object SwitchCameraListener : (View) -> Unit {
    override fun invoke(it: View) {
        EventHub.getInstance().post(EventHub.CallServiceInfo(EventHub.CallAction.SWITCH_CAMERA_FACING))
    }
}
