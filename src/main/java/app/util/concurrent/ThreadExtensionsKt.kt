/*
 * Inline helpers for threads: a lazy getter for ThreadLocal values, and a builder that configures
 * a thread running a block and can start it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.concurrent

@kotlin.internal.InlineOnly
public inline fun <T: Any> ThreadLocal<T?>.getOrPut(default: () -> T): T {
    return get() ?: default().also { set(it) }
}

public inline fun newThread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    crossinline block: () -> Unit
): Thread {
    val thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    if (isDaemon)
        thread.isDaemon = true
    // Priority is set only when positive, so the default of -1 keeps the priority inherited from
    // the creating thread.
    if (priority > 0)
        thread.priority = priority
    if (name != null)
        thread.name = name
    if (contextClassLoader != null)
        thread.contextClassLoader = contextClassLoader
    if (start)
        thread.start()
    return thread
}
