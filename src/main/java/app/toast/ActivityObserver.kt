/*
 * Holds two activity callbacks with empty bodies, so calling either does nothing.
 */
package app.toast

import android.app.Activity

/**
 * 空实现
 */
object ActivityObserver {

    fun onActivityAttached(activity: Activity) {}

    fun onActivityChanged(activity: Activity, event: Int, enabled: Boolean) {}
}
