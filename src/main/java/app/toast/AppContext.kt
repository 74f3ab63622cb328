/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection
 * and caches it. The value is cached only on success, so a failed lookup is logged, returns null
 * and is tried again on the next call.
 */
package app.toast

import android.annotation.SuppressLint
import android.app.Application

object AppContext {
    private var application: Application? = null

    @SuppressLint("PrivateApi")
    fun getApplication(): Application? {
        if (application == null) {
            try {
                val currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null as Any?) as Application
                application = currentApplication
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return application
    }
}
