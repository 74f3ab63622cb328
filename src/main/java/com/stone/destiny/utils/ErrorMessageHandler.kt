/*
 * Error handler function that ignores the error code, shows the message as a short toast and then
 * runs the callback.
 */
package com.stone.destiny.utils

import app.toast.ToastUtils

class ErrorMessageHandler(private val callback: () -> Unit) : (String, String) -> Unit {

    private fun onError(errorCode: String, errorMsg: String) {
        ToastUtils.showShortToast(errorMsg)
        callback()
    }

    override fun invoke(errorCode: String, errorMsg: String) {
        onError(errorCode, errorMsg)
    }
}
