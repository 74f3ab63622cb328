package app.coroutines

import compat.SinceKotlin
import coroutine.Continuation

/**
 * Returns [completion] itself, typed as a continuation of [T].
 */
@Suppress("UNCHECKED_CAST")
@SinceKotlin("1.3")
fun <T> intercepted(completion: Continuation<in T>): Continuation<T> =
    completion as Continuation<T>

/**
 * Empty hook: coroutine creation is not recorded.
 */
@SinceKotlin("1.3")
fun probeCoroutineCreated(frame: Continuation<*>) {}


/**
 * Empty hook: suspension is not recorded.
 */
@SinceKotlin("1.3")
fun probeCoroutineSuspended(frame: Continuation<*>) {}
