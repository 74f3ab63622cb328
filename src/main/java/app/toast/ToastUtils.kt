/*
 * Shows toasts on the main thread while dropping repeats. A call is skipped when its message
 * equals the last one shown and no more than 2000 ms have passed. The check and the state update
 * run synchronized, and the toast is then posted to a main-looper handler and built with the
 * Application from AppContext.
 */
package app.toast

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

@Suppress("unused")
object ToastUtils {

    private var lastShowTime = 0L
    private var lastMessage = ""

    private var handler = Handler(Looper.getMainLooper())

    fun showLongToast(message: String) = showToast(message, Toast.LENGTH_LONG)

    fun showShortToast(message: String) = showToast(message, Toast.LENGTH_SHORT)

    @Synchronized
    private fun showToast(message: String, duration: Int) {
        if (lastMessage != message || System.currentTimeMillis() - lastShowTime > 2000) {
            lastMessage = message
            lastShowTime = System.currentTimeMillis()
            handler.post { showToastNow(duration, message) }
        }
    }

    private fun showToastNow(duration: Int, message: String) {
        val toast = Toast.makeText(AppContext.getApplication(), "", duration)
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.setText(message)
        toast.show()
    }
}
