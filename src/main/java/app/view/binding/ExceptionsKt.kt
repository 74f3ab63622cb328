/*
 * Helpers that run a block under a lock or a try, printing exceptions instead of rethrowing.
 */
package app.view.binding

import java.util.concurrent.locks.Lock

/**
 * 线程阻塞式Lock锁
 */
inline fun Lock.withLock(locks: () -> Unit) {
    try {
        this.lock()
        locks.invoke()
    } catch (e: Exception) {
        // The caller gets a normal return, with no sign that the block failed.
        e.printStackTrace()
    } finally {
        this.unlock()
    }
}

fun Any?.toStringOrEmpty(): String = this?.toString() ?: ""

/**
 * 异常捕获
 */
fun tryRun(tryBlock: () -> Unit, onError: ((Exception) -> Unit)? = null) {
    try {
        tryBlock()
    } catch (ex: Exception) {
        onError?.invoke(ex)
        ex.printStackTrace()
    }
}
