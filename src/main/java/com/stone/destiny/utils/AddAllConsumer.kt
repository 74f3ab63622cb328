/*
 * Callback that appends every item of each received JSON list to the list it was built with,
 * keeping earlier items.
 */
package com.stone.destiny.utils

import com.google.gson.JsonObject

class AddAllConsumer(
    private val list: ArrayList<JsonObject>,
) : (ArrayList<JsonObject>) -> Unit {
    override fun invoke(data: ArrayList<JsonObject>) {
        list.addAll(data)
    }
}
