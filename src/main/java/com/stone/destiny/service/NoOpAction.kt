/*
 * Callback that does nothing, for places that require an action.
 */
package com.stone.destiny.service

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
