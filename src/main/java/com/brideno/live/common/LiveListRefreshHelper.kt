/*
 * Polls the live list on a five-minute timer while auto refresh is on. A list's ScrollListener
 * turns the switch on and off, onResume restarts the timer and onStop cancels it. Each tick queues
 * the next one before running the stored callback, so polling repeats until stopped. Being a
 * single object, it gives all attached lists and lifecycle owners one shared timer, switch and
 * callback.
 */
package com.brideno.live.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

object LiveListRefreshHelper : DefaultLifecycleObserver {

    /**
     * 轮询的回调. 每次[POLL_INTERVAL_MS]触发一次
     */
    private var pollCallback : (() -> Unit)? = null
        private set

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private const val POLL_INTERVAL_MS = 5 * 60 * 1000L//毫秒

    /**
     * 自动刷新开关, 由列表的滚动状态进行开关
     */
    private var autoRefreshEnabled = false


    private val pollHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // The next tick is queued before the callback runs.
            sendEmptyMessageDelayed(1, POLL_INTERVAL_MS)//每5分钟轮询当前列表
            pollCallback?.invoke()
        }
    }

    private fun startPolling() {
        if (!autoRefreshEnabled) return//未开启自动刷新时不轮询
        // Clearing pending messages first means repeated starts, such as one per scroll stop,
        // leave only one timer, and each start waits a full interval again.
        pollHandler.removeCallbacksAndMessages(null)
        pollHandler.sendEmptyMessageDelayed(1, POLL_INTERVAL_MS)
    }

    private fun stopPolling() {
        pollHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume(owner: LifecycleOwner) {
        startPolling()
    }

    override fun onStop(owner: LifecycleOwner) {
        stopPolling()
    }

    fun attachScrollListener(rvLiveList: RecyclerView) {
        rvLiveList.addOnScrollListener(ScrollListener())
    }

    fun setPollCallback(onPolling: () -> Unit) {
        this.pollCallback = onPolling
    }

    fun setAutoRefreshEnabled(enabled: Boolean) {
        this.autoRefreshEnabled = enabled
        // Whatever the switch is set to, the timer is restarted or cancelled at once, not only at
        // the next resume.
        if (enabled) startPolling() else stopPolling()
    }
}
