/*
 * A main-thread Handler that ignores each message's contents and, for each message delivered,
 * requests a popup SMS through LiveModel, then logs the response message or prints the error's
 * stack trace.
 */
package com.brideno.live.common

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.brideno.common.logcat.Logger
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.model.LiveModel
import net.ToastUtils

class ConsumerHandler : Handler(Looper.getMainLooper()) {

    private fun logRespMessage(data: BaseRespData) {
        Logger.info(data.msg)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    @SuppressLint("CheckResult")
    override fun handleMessage(msg: Message) {
        // Each call starts a new request; the returned subscription isn't kept, so it can't be
        // cancelled from here.
        LiveModel().sendPopupSms()
            .compose(ToastUtils.applyTransformer())
            .subscribe(::logRespMessage, ::logError)
    }
}
