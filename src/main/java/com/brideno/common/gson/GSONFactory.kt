package com.brideno.common.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * One shared Gson instance and the parse helpers built on it.
 */
object GSONFactory {
    val gson: Gson = Gson()

    /**
     * Throws JsonSyntaxException when data is not JSON.
     */
    fun parseToElement(data: String): JsonElement = JsonParser.parseString(data)

    fun <T> fromJson2(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}
