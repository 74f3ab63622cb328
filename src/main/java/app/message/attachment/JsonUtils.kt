/*
 * JSON helpers for attachment parsing: org.json reads the type field, and Gson maps the full
 * string onto a BaseMessage subclass.
 */
package app.message.attachment

import com.google.gson.Gson
import message.BaseMessage
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    fun parseType(json: String): Int {
        var type = 0
        try {
            val obj = JSONObject(json)
            // A missing or non-numeric "type" key also yields 0.
            type = obj.optInt("type", 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return type
    }

    fun <T : BaseMessage> fromJson(json: String, clazz: Class<T>): T {
        return Gson().fromJson(json, clazz)
    }

}
