/*
 * Network observer for a gift request answered with a JSON object: it unwraps the giftListResult
 * array into a list of objects and hands it to onLoaded, while a failure toasts the error message
 * and dismisses the dialog.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity

class GiftArrayCallback(activity: BaseActivity, private val onLoaded: (ArrayList<JsonObject>) -> Unit, private val dialog: AlertDialog) : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        ToastUtils.showShortToast(errorMsg)
        dialog.dismiss()
    }

    override fun onJsonObject(data: JsonObject) {
        LogUtils.error("gifts data = $data")
        val giftArray = data.getAsJsonArray("giftListResult")
        val gifts = ArrayList<JsonObject>()
        for (g in giftArray) {
            gifts.add(g.asJsonObject)
        }
        onLoaded(gifts)
    }
}
