/*
 * String callback with an empty body, so any value passed is discarded.
 */
package com.stone.destiny.activity.communicate

internal object NoOpStringConsumer : (String) -> Unit {
    fun consume(value: String) {
    }

    override fun invoke(value: String) = consume(value)
}
