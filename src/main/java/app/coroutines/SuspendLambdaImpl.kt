package app.coroutines

import compat.SinceKotlin
import coroutine.Continuation
import kotlin.coroutines.jvm.internal.a_2
import runtime.FunctionBase
import runtime.LambdaRenderer

/**
 *  Lambda with a fixed arity on top of [a_2]; without a completion it is rendered as a lambda.
 */
@SinceKotlin("1.3")
abstract class SuspendLambdaImpl(override val arity: Int, completion: Continuation<Any?>?) :
    a_2(completion),FunctionBase<Any?>,FlowCollectorMarker {

    /**
     * Leaves completion null, so toString renders this as a lambda.
     */
    constructor(arity: Int) : this(arity, null)

    /**
     * With a completion present, toString falls back to a_2's text.
     */
    override fun toString(): String = if (completion == null) LambdaRenderer.renderLambdaToString(this) else super.toString()
}
