/*
 * Handles the response of the post-login request. It parses the user and then takes one of three
 * paths: it reports a result, aborts for a male account on a simulator, or stores the user and
 * logs in to NIM. NIM success goes through ReturnToLoginAction, which syncs sex and passes false
 * to onLoginResult. NIM failure goes through DismissLoadingCallback to onFailure. Request failures
 * dismiss the dialog and always end in onFailure.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import app.support.PreferencesStore
import app.toast.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.UserInfo

class LoginSubsequentRequest(
    private val activity: BaseActivity,
    private val onLoginResult: (result: Boolean) -> Unit,
    private val onFailure: (() -> Unit)?
) : NetworkObserver(activity) {
    override fun onJsonObject(data: JsonObject) {
        LogUtils.error("TimeProfiler", "doLoginSubsequent success")
        val user = Gson().fromJson(data, UserInfo::class.java)
        // An empty sex reports true at once, before setUserInfo and the NIM login can run.
        if (user.sex.isEmpty()) {
            onLoginResult.invoke(true)
            return
        }
        // Only accounts with sex "M" are checked with DateUtils2.isSimulator.
        if (user.sex == "M" && DateUtils2.isSimulator(activity)) {
            DialogHelper.dismissLoadingDialog()
            ToastUtils.showShortToast("设备异常，请联系客服解决")
            LogUtils.error("getSimulatorInfo = ${DateUtils2.getSimulatorInfo(activity)}")
            onFailure?.invoke()
            return
        }
        UserManager.setUserInfo(user)
        UserManager.loginNim(
            userId = user.id,
            onSuccess = ReturnToLoginAction(activity, onLoginResult),
            onFailure = DismissLoadingCallback(onFailure)
        )
    }

    override fun onRequestFailed(errorCode: String, errorMsg: String, throwable: Throwable) {
        DialogHelper.dismissLoadingDialog()
        // For these two codes the stored http_token is emptied and the logged-out state is applied
        // in place of a toast.
        if (errorCode == "30001015" || errorCode == "30001044") {
            PreferencesStore.putString("http_token", "")
            UserManager.applyLoginState(false, activity)
        } else {
            ToastUtils.showShortToast(errorMsg)
        }
        onFailure?.invoke()
    }
}
