/*
 * A no-argument callback that makes the held CallActivity reload its guard info.
 */
package com.stone.destiny.activity.communicate

class ReleaseCallAction(private val activity: CallActivity) : () -> Unit {
    override fun invoke() {
        activity.loadGuardInfo()
    }
}
