/*
 * Network observer for a review submission. Either outcome closes the loading dialog. On success
 * it toasts a confirmation, hands both texts and the parsed number to the callback, and dismisses
 * the input dialog.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity

class SubmitReviewCallback(
    private val activity: BaseActivity,
    private val callback: (String, String, Int) -> Unit,
    private val firstText: String,
    private val secondText: String,
    private val numberText: String,
    private val dialog: AlertDialog,
) : NetworkObserver(activity) {
    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        // On failure the input dialog stays open, so the entries can be sent again.
        ToastUtils.showShortToast(errorMsg)
        DialogHelper.dismissLoadingDialog()
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast("已提交审核")
        // toInt throws if numberText is not a whole number, and then the dialog below is not
        // dismissed.
        callback.invoke(firstText, secondText, numberText.toInt())
        dialog.dismiss()
    }
}
