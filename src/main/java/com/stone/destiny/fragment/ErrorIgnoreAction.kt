/*
 * Error callback that swallows any Throwable without logging or rethrowing it.
 */
package com.stone.destiny.fragment

internal object ErrorIgnoreAction : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
