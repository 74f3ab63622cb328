/*
 * Implements every ActivityLifecycleCallbacks method with an empty body. Subclasses, such as the
 * anonymous one in LiveRoomManager.initLifecycle, then override only the callbacks they need.
 */
package live.rtc

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 简单生命周期适配器：
 * - 默认实现所有回调为空方法
 * - 子类可只重写需要的方法
 */
open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
    override fun onActivityStarted(activity: Activity) {
    }
    override fun onActivityResumed(activity: Activity) {
    }
    override fun onActivityPaused(activity: Activity) {
    }
    override fun onActivityStopped(activity: Activity) {
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
    override fun onActivityDestroyed(activity: Activity) {
    }
}
