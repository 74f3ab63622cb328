/*
 * Network observer for a gift request answered with a bare JSON array. Either outcome hides the
 * progress bar; a failure toasts the message and dismisses the dialog, while success converts each
 * element to an object, fills the adapter and passes the same list to onLoaded.
 */
package com.stone.destiny.utils

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.GiftAdapter

class GiftListCallback(activity: BaseActivity, private val progressBar: ProgressBar, private val adapter: GiftAdapter, private val onLoaded: (ArrayList<JsonObject>) -> Unit, private val dialog: AlertDialog) : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        progressBar.visibility = View.GONE
        ToastUtils.showShortToast(errorMsg)
        dialog.dismiss()
    }

    override fun onJsonArray(data: JsonArray) {
        progressBar.visibility = View.GONE
        LogUtils.error("gifts data = $data")
        val gifts = ArrayList<JsonObject>()
        for (it in data) {
            gifts.add(it.asJsonObject)
        }
        // The adapter is filled before onLoaded runs, so the callback already sees it populated.
        adapter.replaceItems(gifts)
        onLoaded(gifts)
    }
}
