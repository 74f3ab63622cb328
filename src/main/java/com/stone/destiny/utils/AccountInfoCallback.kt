/*
 * Handles the account-info response. On success it closes the loading dialog, updates
 * UserManager's diamond balance and available duration, then passes the WeChat id and URL to
 * onWeChatInfo. On failure it closes the dialog and shows the message as a toast.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import app.toast.ToastUtils

class AccountInfoCallback(
    activity: BaseActivity,
    private val onWeChatInfo: (String, String) -> Unit
) : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
        DialogHelper.dismissLoadingDialog()
        ToastUtils.showShortToast(errorMsg)
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        // Each read expects the key to be present with this JSON type, so a missing or mismatched
        // field throws before onWeChatInfo runs.
        val accountInfo = data.get("accountInfoDTO").asJsonObject
        UserManager.updateDiamondBalanceFromJson(accountInfo)
        val duration = data.get("availableDuration").asJsonObject
        UserManager.updateCommunicationFromJson(duration)
        val weChat = data.get("weChat").asString
        val weChatHttpUrl = data.get("weChatUrl").asString
        onWeChatInfo(weChat, weChatHttpUrl)
    }
}
