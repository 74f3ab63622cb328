/*
 * Handles the response to a call-charge request made for a CallActivity. A successful retry stores
 * the returned diamond balance and available time in UserManager, then tells the activity to
 * switch call form. A failed retry schedules another request through RxTimers. A failure outside a
 * retry closes the loading dialog and toasts the error.
 */
package com.stone.destiny.activity.communicate

import app.api.NetworkObserver
import app.toast.ToastUtils
import app.support.RxTimers
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager

/**
 * isRetry chooses between silent retry handling and showing errors to the user; allowRetry only
 * gates the 30001040 path; chatId is handed to whichever retry action gets scheduled.
 */
internal class CommunicationCallback(private val isRetry: Boolean, private val activity: CallActivity, private val allowRetry: Boolean, private val chatId: Long) : NetworkObserver() {
    override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
        if (isRetry) {
            // Code 30001037 ends handling here: no countdown starts and nothing is shown.
            if ("30001037" == errorCode) {
                return
            }
            // Retry after a longer delay, only when allowed
            if ("30001040" == errorCode) {
                if (allowRetry) {
                    // This countdown is 5, against 1 for other errors, and RetryCallAction then
                    // calls requestCallCharge with true as its second argument.
                    RxTimers.startCountdown(5L, onFinish = RetryCallAction(activity, chatId))
                }
                return
            }
            // Any other code during a retry schedules RetryCallFailureAction after a countdown of
            // 1; it calls requestCallCharge with chatId only.
            RxTimers.startCountdown(1L, onFinish = RetryCallFailureAction(activity, chatId))
        } else {
            DialogHelper.dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }
    }

    override fun onJsonObject(dataObject: JsonObject) {
        DialogHelper.dismissLoadingDialog()
        // A non-retry success only closes the loading dialog, and its payload is ignored.
        if (!isRetry) {
            return
        }
        // Expects both accountInfoDTO and availableDuration to be present as objects in the
        // response.
        UserManager.updateDiamondBalanceFromJson(dataObject.get("accountInfoDTO").asJsonObject)
        val entity: UserAvailableCommunication = Gson().fromJson(dataObject.get("availableDuration"), UserAvailableCommunication::class.java)
        UserManager.setAvailableCommunication(entity)
        // The second argument is videoAvailable <= 0, so a remaining 0 gives true and 30 gives
        // false.
        activity.sendSwitchCallFrom(entity.videoFlag, entity.videoAvailable <= 0L, entity.videoCUserId)
    }
}
