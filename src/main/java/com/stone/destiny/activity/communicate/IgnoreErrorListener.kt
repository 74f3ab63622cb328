/*
 * A singleton error handler that accepts any Throwable and does nothing with it.
 */
package com.stone.destiny.activity.communicate

object IgnoreErrorListener : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
    }
}
