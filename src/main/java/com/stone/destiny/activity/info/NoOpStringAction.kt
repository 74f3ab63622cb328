/*
 * String callback with an empty body, so every value passed is ignored.
 */
package com.stone.destiny.activity.info

internal object NoOpStringAction : (String) -> Unit {
    override fun invoke(text: String) {
    }
}
