/*
 * Error callback that drops every throwable it receives without logging.
 */
package com.stone.destiny.service

internal object IgnoreErrorAction : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Ignore error
    }
}
