/*
 * Receives the NIM login result. Success logs and runs successCallback. Failure or exception logs,
 * dismisses the loading dialog, runs failureCallback and then shows a toast.
 */
package com.stone.destiny.utils

import app.toast.ToastUtils
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

class NimLoginCallback(
    private val successCallback: () -> Unit,
    private val failureCallback: () -> Unit
) : RequestCallback<LoginInfo> {

    override fun onSuccess(loginInfo: LoginInfo) {
        LogUtils.error("TimeProfiler", "NIMClient login success")
        successCallback()
    }

    override fun onFailed(errorCode: Int) {
        LogUtils.error("TimeProfiler", "NIMClient login failed")
        DialogHelper.dismissLoadingDialog()
        failureCallback()
        // Codes 408 and 415 get their own messages, and every other code shares one generic toast.
        when (errorCode) {
            408 -> ToastUtils.showShortToast("链接超时，请稍后再试")
            415 -> ToastUtils.showShortToast("网络断开，请稍后再试")
            else -> ToastUtils.showShortToast("网络异常，请稍后再试")
        }
    }

    override fun onException(throwable: Throwable) {
        LogUtils.error("TimeProfiler", "NIMClient login failed")
        DialogHelper.dismissLoadingDialog()
        failureCallback()
        ToastUtils.showShortToast("服务异常，请稍后再试")
    }
}
