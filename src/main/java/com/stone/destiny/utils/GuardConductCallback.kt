/*
 * Handles the response to a guard purchase for the partner account. On success it updates the
 * diamond balance, and also the available communication time while the call screen is visible. It
 * then reads both directions of guard info, either of which may be JSON null, and builds a P2P
 * text message tagged as a guard message. The message and that info go to the callback. Amounts at
 * or above a threshold also schedule a tip message in the chat.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.service.CallService

class GuardConductCallback(
    private val activity: BaseActivity,
    private val callback: (message: IMMessage, iGuardInfo: JsonObject?, youGuardInfo: JsonObject?) -> Unit,
    private val account: String,
    private val guardDay: Int,
    private val amount: Int
    ) : NetworkObserver(activity) {

    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
        DialogHelper.dismissLoadingDialog()

        // Error code 30001050 gets a prompt whose second button opens the expense limit dialog
        // through GuardApplyClick; every other error only shows a toast.
        if (errorCode == "30001050") {
            DialogHelper.showBigPrompt(activity, "温馨提示", null,
                "$errorMsg\n", "关闭", null,
                "申请", GuardApplyClick(activity, account),
                )
        } else {
            ToastUtils.showShortToast(errorMsg)
        }
    }

    override fun onJsonObject(data: JsonObject) {
        DialogHelper.dismissLoadingDialog()

        val accountInfo = data.get("accountInfoDTO").asJsonObject
        UserManager.updateDiamondBalanceFromJson(accountInfo)

        if (CallService.activityVisible) {
            val availableDuration = data.get("availableDuration").asJsonObject
            UserManager.updateCommunicationFromJson(availableDuration)
        }

        // A JSON null value becomes Kotlin null, so the callback sees null for a missing guard
        // relation.
        val iGuardInfo = if (data.get("iGuardYou").isJsonNull) null else data.get("iGuardYou").asJsonObject
        val youGuardInfo = if (data.get("youGuardI").isJsonNull) null else data.get("youGuardI").asJsonObject

        val newGuard = iGuardInfo != null && iGuardInfo.get("newGuardFlag").asBoolean
        // The text carries newGuardFlag and the total guard days from iGuardYou, falling back to
        // the requested guardDay when that info is null. For example, no iGuardYou and guardDay 7
        // gives "<[guard_conduct]> false 7".
        val message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, "<[guard_conduct]> $newGuard ${iGuardInfo?.get("guardTotalDay") ?: guardDay}")
        // The extension tags the message type and carries the requested day count.
        message.remoteExtension = mapOf(
            "msg_type" to "msg_type_guard",
            "guard_day" to guardDay
        )
        callback(message, iGuardInfo, youGuardInfo)

        // For amounts of 10000 or more, GuardTipToast runs when a countdown of 1 finishes, which
        // is after the callback has already run.
        if (amount >= 10000) {
            RxTimers.startCountdown(1L, onFinish = GuardTipToast(account))
        }
    }
}
