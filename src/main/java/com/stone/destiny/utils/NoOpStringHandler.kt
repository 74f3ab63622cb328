/*
 * Function object that accepts a string and does nothing, for places that require a handler.
 */
package com.stone.destiny.utils

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
