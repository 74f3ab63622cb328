/*
 * Drives the shared ConsumerHandler from lifecycle events.
 */
package com.brideno.live.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 页面恢复 1分钟后请求一次接口, 页面停止时取消
 */
object LiveNotConsumerHelper : DefaultLifecycleObserver {

    private val consumerHandler = ConsumerHandler()

    /**
     * Nothing is cleared before queuing, so two resumes without a stop between them leave two
     * pending messages.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // 发送延迟消息
        consumerHandler.sendEmptyMessageDelayed(1, 1 * 60 * 1000L)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // A stop within the minute means no request is sent.
        consumerHandler.removeCallbacksAndMessages(null)
    }
}
