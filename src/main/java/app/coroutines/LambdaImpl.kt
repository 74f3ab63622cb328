package app.coroutines

import compat.SinceKotlin
import coroutine.Continuation
import runtime.FunctionBase
import runtime.LambdaRenderer

/**
 * Lambda with a fixed arity on top of [BaseContinuation]; without a completion it is rendered as a lambda.
 */
@SinceKotlin("1.3")
abstract class LambdaImpl(override val arity: Int, completion: Continuation<Any?>?) : BaseContinuation(completion),
    FunctionBase<Any?>,FlowCollectorMarker  {

    /**
     * Leaves completion null, so toString renders this as a lambda.
     */
    constructor(arity: Int) : this(arity, null)

    /**
     * Once a completion is set, the base continuation's text is used.
     */
    override fun toString(): String = if (completion == null) LambdaRenderer.renderLambdaToString(this) else super.toString()
}
