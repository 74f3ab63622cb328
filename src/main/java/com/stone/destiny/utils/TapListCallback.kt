/*
 * Network observer that parses the lockTapList and diamondTapDTOList arrays of a response into two
 * TopUpLevel lists and passes both to the callback. On failure it shows the error message as a
 * toast and runs onFailure if one was given.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.TopUpLevel

class TapListCallback(
    activity: BaseActivity,
    private val callback: (lockTapList: ArrayList<TopUpLevel>, diamondTapList: ArrayList<TopUpLevel>) -> Unit,
    private val onFailure: (() -> Unit)?)
    : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        ToastUtils.showShortToast(errorMsg)
        onFailure?.invoke()
    }

    override fun onJsonObject(data: JsonObject) {
        // Gson needs a type token for each list to keep the element type that generic erasure
        // would otherwise lose.
        val lockTapList = Gson().fromJson<ArrayList<TopUpLevel>>(data.get("lockTapList").asJsonArray, LockTapListType().type)
        val diamondTapList = Gson().fromJson<ArrayList<TopUpLevel>>(data.get("diamondTapDTOList").asJsonArray, DiamondTapListType().type)
        callback(lockTapList, diamondTapList)
    }
}
