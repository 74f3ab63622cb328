/*
 * Builds unstarted threads with a fixed priority, so that executors can create their workers from
 * it.
 */
package com.brideno.common.thread

import java.util.concurrent.ThreadFactory
import kotlin.concurrent.thread

class PriorityThreadFactory(private val priority:Int):ThreadFactory{
    override fun newThread(runnable: Runnable): Thread {
        // start = false because a ThreadFactory hands the thread back and the executor starts it.
        return thread(
            start = false,
            priority = priority
        ){
            runnable.run()
        }
    }
}
