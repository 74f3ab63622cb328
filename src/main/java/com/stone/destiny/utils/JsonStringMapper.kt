/*
 * Function object returning a JSON element's string value through Gson's asString.
 */
package com.stone.destiny.utils

import com.google.gson.JsonElement

object JsonStringMapper : (JsonElement) -> CharSequence {
    override fun invoke(it: JsonElement): CharSequence {
        return it.asString
    }
}
