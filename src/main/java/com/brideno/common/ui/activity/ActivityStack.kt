/*
 * Tracks activities in creation order through lifecycle callbacks installed by register, which
 * must be called with the Application before the lookup or finish methods can see any activity.
 * The last list entry counts as the top. The finish methods remove matching entries and call
 * finish on them. It also keeps a weak reference to the most recently resumed activity, and it
 * offers checks for whether a context's activity is gone.
 */
package com.brideno.common.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 管理 Activity 栈，实现关闭指定页面等功能
 */
object ActivityStack {

    /**
     * Holds strong references in creation order. Entries leave only through removeActivity, the
     * finish methods or onActivityDestroyed.
     */
    private val activities = ArrayList<Activity>()

    /**
     * Weak, so holding it does not keep a resumed activity alive after it is destroyed.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    fun isContextDestroyed(context: Context): Boolean {
        // A context with no Activity in its wrapper chain, such as the Application, is reported as
        // destroyed.
        var activity: Activity? = findActivity(context)
        if (activity == null) {
            return true
        }
        // isDestroyed only exists from API 17, so older devices can check only isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed || activity.isFinishing
        }
        return activity.isFinishing
    }

    /**
     * 从 Context 中找出所属的 Activity
     *
     * @param mContext
     * @return 找不到时为 null
     */
    private fun findActivity(mContext: Context): Activity? {
        if (mContext is Activity) {
            return mContext;
        } else if (mContext is ContextWrapper) {
            // Unwraps layer by layer, for example a ContextThemeWrapper around an Activity
            // resolves to that Activity.
            return findActivity(mContext.baseContext);
        }
        return null;
    }

    fun isActivityAlive(activity: Activity?): Boolean {

        if (activity == null) {
            return false
        }
        // An activity whose window is not attached, or is already detached, has no token and
        // counts as not alive even if it is not finishing.
        return !activity.isFinishing && activity.window?.decorView?.windowToken != null
    }


    /**
     * 添加指定的页面到栈顶
     *
     * @param activity 页面
     * @return 是否成功
     */

    fun addActivity(activity: Activity) = activities.add(activity)

    /**
     * 移除指定的页面
     *
     * @param activity 页面
     */
    fun removeActivity(activity: Activity) = activities.remove(activity)

    /**
     * 返回导航栈顶的页面
     *
     * @return 页面，栈为空时为 null
     */
    fun peekTop() = activities.lastOrNull()

    /**
     * 获取栈顶的 [Activity]
     */
    fun getTopActivity() = peekTop()

    /**
     * 判断栈是否包含指定的页面
     *
     * @param clazz 页面的类
     * @return 是否存在
     */
    fun containsActivity(clazz: Class<out Activity>?): Boolean {
        if (clazz != null) {
            activities.forEach {
                // Matches the exact class only, so subclasses of clazz do not count.
                if (it.javaClass == clazz) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 关闭指定的页面
     *
     * @param clazz 页面的类
     */
    fun finishActivity(clazz: Class<out Activity>) {
        // The iterator lets entries be removed mid-loop without a ConcurrentModificationException.
        // Only the first, oldest match is finished.
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity.javaClass == clazz) {
                iterator.remove()
                activity.finish()
                break
            }
        }
    }


    /**
     * 关闭所有的页面
     */
    fun finishAll(callback: (() -> Unit)? = null) {
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            // The entry is removed before finish, so the later onActivityDestroyed removal finds
            // nothing to remove.
            iterator.remove()
            activity.finish()
        }
        // The callback runs once finish has been requested on all of them, which may be before
        // they are actually destroyed.
        callback?.invoke()
    }

    /**
     * 关闭除指定页面以外的所有页面
     *
     * @param clazz 页面的类
     */
    fun finishAllExcept(clazz: Class<out Activity>) {
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity.javaClass != clazz) {
                iterator.remove()
                activity.finish()
            }
        }
    }

    /**
     * 关闭所有该页面
     *
     * @param clazz 页面的类
     */
    fun finishActivitiesOf(clazz: Class<out Activity>) {
        // filter copies the matches into a new list, so removing from activities inside forEach
        // does not disturb the loop.
        activities.filter { it::class.java == clazz }
            .forEach {
                it.finish()
                activities.remove(it)
            }
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                addActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                // Drops the previous activity's reference before replacing it.
                currentActivityRef?.clear()
                currentActivityRef = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                // Compares with the last list entry, not with the resumed activity, so the
                // reference is cleared only when the top entry is destroyed.
                if (activity == getTopActivity()) {
                    currentActivityRef?.clear()
                }
                removeActivity(activity)
            }
        })
    }
}
