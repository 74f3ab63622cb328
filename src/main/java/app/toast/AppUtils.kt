/*
 * Groups stateless helpers for the app label, screen size, a main-process check, hiding the
 * keyboard and network presence. The context-taking helpers use the Context they are given.
 * hideKeyboard and isNetworkConnected fetch the Application from AppContext instead. When that is
 * null, hideKeyboard does nothing and isNetworkConnected reports false.
 */
package app.toast

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Process
import android.view.View
import android.view.inputmethod.InputMethodManager

@Suppress("unused")
object AppUtils {

    @JvmStatic
    fun getAppName(context: Context): CharSequence {
        // Any failure in the package lookup is logged and yields an empty label.
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
            context.packageManager.getApplicationLabel(applicationInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val mPid = Process.myPid()
        val mActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return false

        // Finds this process by pid. It counts as the main process only if its process name equals
        // the package name, so a separately named process of the same app gets false.
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == mPid) {
                return context.applicationInfo.packageName == appProcess.processName
            }
        }

        return false
    }

    fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }

        val application = AppContext.getApplication()
        val im =
            application?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
        im.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
    }
    fun isNetworkConnected(): Boolean {
        val application = AppContext.getApplication()
        val connectivityManager =
            application?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Only checks that some network is active, not that it can reach the internet.
        return connectivityManager?.activeNetwork != null

    }


}
