/*
 * Callback that passes each received list of JSON items to the gift adapter's replaceItems.
 */
package com.stone.destiny.utils

import com.google.gson.JsonObject
import com.stone.destiny.adapter.GiftAdapter

class AdapterAddConsumer(
    private val adapter: GiftAdapter,
) : (ArrayList<JsonObject>) -> Unit {
    override fun invoke(data: ArrayList<JsonObject>) {
        adapter.replaceItems(data)
    }
}
