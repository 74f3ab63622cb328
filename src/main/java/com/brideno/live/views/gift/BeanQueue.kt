/*
 * Passes GiftBean objects first-in, first-out through an unbounded blocking queue, logging the
 * size after each put and take.
 */
package com.brideno.live.views.gift

import app.model.GiftBean
import com.brideno.common.logcat.Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

class BeanQueue {

    private val queue: BlockingQueue<GiftBean> = LinkedBlockingQueue()

    // 入队操作
    fun enqueue(bean: GiftBean) {

        queue.put(bean)
        Logger.info("puted size:" + queue.size);
    }

    // 出队操作
    fun dequeue(): GiftBean {
        // Blocks the caller until a bean arrives.
        val node = queue.take()
        Logger.info("taked size:" + queue.size);
        return node;
    }

}
