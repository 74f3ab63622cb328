/*
 * Parses an available-communication entity from the response's data object and hands it to an
 * optional callback. When saveToStore is false, it first stores the entity and the diamond balance
 * in UserManager. Failures close the loading dialog and toast the error message.
 */
package com.stone.destiny.activity.communicate

import app.api.NetworkObserver
import app.toast.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager

class CommunicationRequestCallback(private val saveToStore: Boolean, private val callback: ((UserAvailableCommunication) -> Unit)?) : NetworkObserver() {

    override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(dataObject: JsonObject) {
        val entity: UserAvailableCommunication = Gson().fromJson(dataObject.get("data").asJsonObject, UserAvailableCommunication::class.java)
        // UserManager is updated only when saveToStore is false.
        if (!saveToStore) {
            UserManager.updateDiamondBalanceFromJson(dataObject.get("accountInfoDTO").asJsonObject)
            UserManager.setAvailableCommunication(entity)
        }
        callback?.invoke(entity)
        // The callback runs before this dismissal, so the loading dialog is still showing while it
        // runs.
        DialogHelper.dismissLoadingDialog()
    }
}
