/*
 * Network observer for the special-offer request. On failure it toasts the error. On success it
 * logs the payload and, when flag is true, passes the objects in giftListResult to the callback as
 * a new list.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity

class SpecialOfferCallback(
    private val activity: BaseActivity,
    private val callback: (ArrayList<JsonObject>) -> Unit,
) : NetworkObserver(activity) {
    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        LogUtils.error("special offer data = $data")
        // When flag is false, the callback never runs and the user sees nothing.
        if (data["flag"].asBoolean) {
            // Every array element must be a JSON object, or asJsonObject throws.
            val dataArray = data["giftListResult"].asJsonArray.map { it.asJsonObject }

            callback.invoke(ArrayList(dataArray))
        }
    }
}
