/*
 * Network observer for a simple action request. Both outcomes first close the loading dialog; a
 * success then runs the callback, and a failure shows the error message as a short toast.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity

class ActionCallback(
    activity: BaseActivity,
    private val callback: () -> Unit)
    : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        callback()
    }
}
