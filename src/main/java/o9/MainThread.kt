package o9

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the main thread. A block is always queued, even when posted from the main
 * thread.
 */
object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
