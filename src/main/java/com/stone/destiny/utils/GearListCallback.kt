/*
 * Network observer that parses the gearDTOS array of a successful response into a TopUpLevel list,
 * using TopUpLevelListType, and hands it to the callback. onRequestFailed is not overridden here,
 * so failures go to NetworkObserver.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.TopUpLevel

class GearListCallback(
    activity: BaseActivity,
    private val callback: (gearList: ArrayList<TopUpLevel>) -> Unit)
    : NetworkObserver(activity) {

    override fun onJsonObject(data: JsonObject) {
        val gearList = Gson().fromJson<ArrayList<TopUpLevel>>(data.get("gearDTOS").asJsonArray, TopUpLevelListType().type)
        callback(gearList)
    }
}
