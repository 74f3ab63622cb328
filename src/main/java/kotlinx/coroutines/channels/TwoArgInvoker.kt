package kotlinx.coroutines.channels

import kotlin.jvm.internal.Lambda

/*
 * Two-argument function that pairs its arguments.
 */
internal object TwoArgInvoker : Lambda<Pair<Any?, Any?>>(2), (Any?, Any?) -> Pair<Any?, Any?> {
    /**
     * Arity 2 given to Lambda must match these two parameters.
     */
    override fun invoke(p1: Any?, p2: Any?): Pair<Any?, Any?> {
        return p1 to p2
    }
}
