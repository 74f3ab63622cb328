/*
 * Wraps a FlowCollector so that each emitted value is passed to it through withContextUndispatched
 * in the given context.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext

/*
 * Forwards every emitted value to [collector] inside [context] without dispatching.
 */
internal class UndispatchedContextCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * This is computed once from the context at construction and reused by every emit call.
     */
    private val threadContextState = threadContextElements(context)
    private val collectBlock: suspend (T) -> Unit = { collector.emit(it) }

    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, threadContextState, collectBlock)
    }
}
