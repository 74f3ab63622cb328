package com.stone.destiny.utils

import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import callback.SimpleRequestCallback
import cg.SourceEmitter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.network.NetErrorCode
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.network.UserInfo
import com.tencent.bugly.crashreport.CrashReport
import kotlin.jvm.internal.Ref
import app.support.AnalyticsUtil
import toast.ToastUtils

object UserManager {

    private lateinit var sUserInfo: UserInfo
    var sLoginType = LoginType.OTHER
    private var prefetchTime: Long = 0

    // 一键登录请求进行中，防止重复发起
    private var sIsQuickLogging = false

    class QuickLoginTokenCallback(
        private val activity: BaseActivity,
        private val onSuccess: (String, Boolean) -> Unit,
        private val quickLogin: QuickLogin,
        private val onError: (String) -> Unit,
        private val onCancel: () -> Unit
    ) : QuickLoginTokenListener {

        override fun onCancelGetToken() {
            onCancel()
        }

        override fun onGetTokenError(ydToken: String, msg: String) {
            LogUtils.debug("msg = $msg")
            // 错误信息中 "{" 之后是 JSON，取其中的 desc 作为提示
            val desc = JsonParser.parseString(msg.substring(msg.indexOf("{"))).asJsonObject["desc"].asString
            onError(desc)
        }

        override fun onGetTokenSuccess(ydToken: String, accessCode: String) {
            LogUtils.debug("ydToken = $ydToken")
            LogUtils.error("TimeProfiler", "doPassQuickLogin success")
            // The flag is checked first without a lock, then again inside it so that only one
            // token can start the login request. The lock is the activity, so it only excludes
            // callbacks that share the same activity. Every path that ends the request must set
            // the flag back to false.
            if (sIsQuickLogging) {
                return
            }
            synchronized(activity) {
                if (sIsQuickLogging) {
                    return
                }
                sIsQuickLogging = true
            }
            sLoginType = LoginType.ONEKEY
            AnalyticsUtil.logEvent(TrackEvent.StartOneKeyBegin)
            LogUtils.error("TimeProfiler", "doQuickLogin begin")
            val started = ApiClient.getApiService(activity)?.let { api ->
                val params = JsonObject()
                params.addProperty("token", ydToken)
                params.addProperty("accessToken", accessCode)
                api.oneKeyLogin(params)?.let {
                    it.subscribeObserverWithActivity(activity, OneKeyLoginObserver(activity, onSuccess, quickLogin, onError))
                    Unit
                }
            }
            // This is null when there is no API service or oneKeyLogin returns null, so no
            // observer will ever run. The flag is reset here so that a later token can retry.
            if (started == null) {
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeyFail)
                sIsQuickLogging = false
                onError(NetErrorCode.LINK_NOTHING.message)
            }
        }

        class OneKeyLoginObserver(
            activity: BaseActivity,
            private val onSuccess: (String, Boolean) -> Unit,
            private val quickLogin: QuickLogin,
            private val onError: (String) -> Unit
        ) : NetworkObserver(activity) {

            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeyFail)
                sIsQuickLogging = false
                onError(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                LogUtils.error("TimeProfiler", "doQuickLogin success")
                // This clears the timestamp that is recorded when a mobile number prefetch
                // succeeds.
                prefetchTime = 0L
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeySuccess)
                onSuccess(data["token"].asString, data["isNew"].asBoolean)
                // The flag is reset only after onSuccess has run.
                sIsQuickLogging = false
                // The UI config is replaced with a default one built from the application context
                // rather than the activity.
                quickLogin.setUnifyUiConfig(UnifyUiConfig.Builder().build(DestinyApplication.context))
                quickLogin.quitActivity()
            }
        }
    }

    class PrefetchMobileListener(
        private val onResult: ((Boolean) -> Unit)?
    ) : QuickLoginPreMobileListener {

        override fun onGetMobileNumberError(ydToken: String?, msg: String?) {
            onResult?.invoke(false)
            // The error is reported as a caught exception and not rethrown, so the caller only
            // sees false.
            CrashReport.postCatchedException(RuntimeException("token=$ydToken  msg=$msg"))
            LogUtils.error("TimeProfiler", "doPrefetchMobileNumber end err 》》$msg")
        }

        override fun onGetMobileNumberSuccess(ydToken: String?, mobileNumber: String?) {
            onResult?.invoke(true)
            prefetchTime = System.currentTimeMillis()
            LogUtils.error("TimeProfiler", "doPrefetchMobileNumber end")
        }
    }

    /**
     * This returns a callback that must be called once per entry in userInfos. A null content
     * counts as a failure.
     */
    fun contactMessageCollector(
        failCount: Ref.IntRef,
        contactList: ArrayList<ContactMessage>,
        userInfo: NimUserInfo,
        contactSession: RecentContact,
        userInfos: List<NimUserInfo>,
        emitter: SourceEmitter<List<ContactMessage>>
    ): (String?, Long) -> Unit = { content, time ->
        if (content == null) {
            failCount.element++
        } else {
            contactList.add(ContactMessage(userInfo, contactSession, content, time, 2L, 0))
            // 除去失败的，全部收集完后一次性发出
            if (contactList.size >= userInfos.size - failCount.element) {
                // This sends a copy, because the list is cleared right after and the emitted value
                // must keep its items.
                emitter.onNext(ArrayList(contactList))
                contactList.clear()
            }
        }
    }

    class PreLoginMobileListener(
        private val autoLogin: Boolean,
        private val activity: BaseActivity,
        private val quickLogin: QuickLogin,
        private val uiConfig: UnifyUiConfig,
        private val onCancel: () -> Unit,
        private val onSuccess: (String, Boolean) -> Unit,
        private val onError: (String) -> Unit,
        private val onDismiss: () -> Unit
    ) : QuickLoginPreMobileListener {

        override fun onGetMobileNumberError(ydToken: String?, msg: String) {
            LogUtils.error("TimeProfiler", "prefetchMobileNumber err")
            onError(msg)
        }

        override fun onGetMobileNumberSuccess(ydToken: String, mobileNumber: String?) {
            LogUtils.debug("mobileNumber = $mobileNumber")
            LogUtils.error("TimeProfiler", "prefetchMobileNumber success")
            prefetchTime = System.currentTimeMillis()
            // Without autoLogin, only the prefetch time is recorded and the login is left to the
            // caller.
            if (!autoLogin) {
                return
            }
            doPassQuickLogin(activity, quickLogin, uiConfig, onCancel, onSuccess, onError, onDismiss)
        }
    }

    class SendMessageCallback(
        private val successAction: (() -> Unit)?,
        private val failAction: (() -> Unit)?,
        private val errorAction: (() -> Unit)?,
        private val message: IMMessage,
        private val sendOnline: Boolean,
        private val sendLocal: Boolean,
        private val onReceived: ((IMMessage) -> Unit)?,
        private val finishAction: (() -> Unit)?
    ) : SimpleRequestCallback<Void>() {

        override fun onComplete() {
            finishAction?.invoke()
        }

        override fun onSuccess(param: Void?) {
            super.onSuccess(param)
            successAction?.invoke()
        }

        override fun onException(exception: Throwable?) {
            val databaseNotOpened =
                exception?.toString()?.contains("MsgDatabase is not opened. Please login first!") == true
            if (databaseNotOpened) {
                // 消息数据库未打开说明 IM 未登录，重新登录后再发送
                loginNim(sUserInfo.id, {
                    sendMessage(message, sendOnline, sendLocal, onReceived, successAction, failAction, errorAction, finishAction)
                }, {
                    super.onException(exception)
                    errorAction?.invoke()
                })
            } else {
                super.onException(exception)
                errorAction?.invoke()
            }
        }

        override fun onFailed(code: Int) {
            super.onFailed(code)
            failAction?.invoke()
        }
    }

    class OnlineStatusCallback : RequestCallbackWrapper<List<String>>() {
        override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
            // Only code 200 with a non-empty list is handled. Other results are just logged.
            if (code == 200 && !result.isNullOrEmpty()) {
                handleOnlineAccounts(result)
            }
            LogUtils.debug("在线状态 result = $result")
        }
    }

    class ListResultCallback : RequestCallbackWrapper<List<String>>() {
        override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
            if (code == 200 && !result.isNullOrEmpty()) {
                handleQueriedAccounts(result)
            }
        }
    }

    class UserCommunicationObserver(
        private val onlyQuery: Boolean,
        private val onResult: ((UserAvailableCommunication) -> Unit)?
    ) : NetworkObserver() {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            // The loading dialog is dismissed on both failure and success.
            DialogHelper.dismissLoadingDialog()
            ToastUtils.show(errorMsg)
        }

        override fun onJsonObject(data: JsonObject) {
            val userCommunication =
                Gson().fromJson(data["data"].asJsonObject, UserAvailableCommunication::class.java)
            // A query alone does not touch the stored account info or the available communication.
            if (!onlyQuery) {
                updateAccountInfo(data["accountInfoDTO"].asJsonObject)
                setAvailableCommunication(userCommunication)
            }
            onResult?.invoke(userCommunication)
            DialogHelper.dismissLoadingDialog()
        }
    }
}
