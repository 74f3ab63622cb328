/*
 * Builds an RxJava transformer that subscribes on the io scheduler, observes on the main thread
 * and passes each item through ResponseMapper, which turns certain server codes into
 * NetworkException errors. handleError matches on the error message to reset login state, clear
 * the stored token, open the login screen or show the ban dialog, then re-emits the same error to
 * the subscriber.
 */
package com.stone.destiny.network

import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.brideno.common.mvp.protocol.BaseResp
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.StartActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager

import app.support.PreferencesStore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


object NetworkTransformer {

    private val gson = Gson()

    /**
     * Without an activity, errors are still logged and passed on, but only the expired-login
     * branch acts, resetting login state.
     */
    fun <T> createTransformer(activity: BaseActivity? = null): ObservableTransformer<T, T> {
        return ObservableTransformer {
            // Needed because ResponseMapper yields items typed as Any.
            @Suppress("UNCHECKED_CAST")
            it.applyRequestHandling(activity) as ObservableSource<T>
        }
    }


    private fun <T> Observable<T>.applyRequestHandling(activity: BaseActivity?): ObservableSource<Any> {
        // observeOn precedes flatMap, so ResponseMapper and handleError run on the main thread,
        // where handleError opens dialogs and activities.
        return subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ResponseMapper::invoke)
                .retryWhen { throwableObservable: Observable<Throwable> ->
                    throwableObservable.flatMap {
                        // handleError always returns Observable.error, so retryWhen never
                        // resubscribes; it only runs side effects before the error reaches the
                        // subscriber.
                        return@flatMap handleError(activity, it)
                    }
                }
    }


    /**
     * Branches on exact message text; only the expired-login branch accepts a throwable that is
     * not a NetworkException.
     */
    private fun handleError(activity: BaseActivity?, throwable: Throwable): Observable<Any> {
        logIntercepted(throwable.message.toString())
        when (throwable.message) {
            "登录过期", "登录已失效" -> {
                UserManager.applyLoginState(false, activity)
                // On StartActivity or LoginActivity the token is kept and no login screen is
                // opened.
                if (activity != null && activity !is StartActivity && activity !is LoginActivity) {
                    PreferencesStore.putString("http_token", "")
                    LoginActivity.start(activity, true)
                }

            }
            "服务已断开，稍后再试" -> {
                if (activity != null && activity !is StartActivity && throwable is NetworkException) {
                    UserManager.applyLoginState(false, activity)
                    // Already on the login screen, only login state is reset.
                    if (activity is LoginActivity) {

                    } else {
                        PreferencesStore.putString("http_token", "")
                        LoginActivity.start(activity, true)
                    }
                }
            }
            "您已被封号" -> {
                if (activity != null && activity !is StartActivity && throwable is NetworkException) {
                    LogUtils.error("it.json = ${throwable.json}")
                    val jsonObject = JsonParser.parseString(throwable.json).asJsonObject
                    // Here logout waits for the seal dialog's callback, and the dialog receives
                    // the data text parsed as a JSON object.
                    DialogHelper.showSealTipDialog(activity, jsonObject) {
                        UserManager.applyLoginState(false, activity)
                        if (activity is LoginActivity) {

                        } else {
                            PreferencesStore.putString("http_token", "")
                            LoginActivity.start(activity, true)
                        }
                    }
                }
            }
        }
        return Observable.error(throwable)
    }

    private fun logIntercepted(message: String) {
        LogUtils.warn("app-http", "拦截信息：\n" +
                "||------------------------------------------------------------\n" +
                "|| $message\n" +
                "||------------------------------------------------------------")
    }

    // Turns expired-login, banned and disconnected response codes into errors; other responses pass through
    private object ResponseMapper : (Any?) -> ObservableSource<Any> {
        override fun invoke(it: Any?): ObservableSource<Any> {
            if ((it is OutputBean || it is BaseResp<*>)) {
                // Re-serializing lets both response types be read by the same field names.
                val jsonObject = gson.toJsonTree(it).asJsonObject
                val dataJson = jsonObject["data"]
                // Missing or null data becomes "", arrays and objects keep their JSON text,
                // primitives their plain value; OutputBean's string data is such a primitive.
                val stringData = if (dataJson == null || dataJson.isJsonNull) {
                    ""
                } else if (dataJson.isJsonArray || dataJson.isJsonObject) {
                    dataJson.toString()
                } else {
                    dataJson.asString
                }
                val code = jsonObject["code"].asString
                return when (code) {
                    "000006" -> {
                        Observable.error(NetworkException("000006", "登录过期", stringData))
                    }
                    "402" -> {
                        when {
                            // Substring checks in this order; 30001015 reuses code 000006 and the
                            // expired message, so handleError treats it as expired login.
                            stringData.contains("\"code\":\"30001015\"") -> {
                                Observable.error(NetworkException("000006", "登录过期", stringData))
                            }
                            stringData.contains("\"code\":\"30001044\"") -> {
                                Observable.error(NetworkException("30001044", "您已被封号", stringData))
                            }
                            stringData.contains("\"code\":\"30001051\"") -> {
                                Observable.error(NetworkException("30001051", "服务已断开，稍后再试", stringData))
                            }
                            else -> {
                                // Other 402 responses pass on as normal items.
                                Observable.just(it)
                            }
                        }
                    }
                    else -> {
                        Observable.just(it)
                    }
                }
            }
            return Observable.just(it)

        }
    }

    /**
     * message selects the handleError branch; json carries the extracted data text.
     */
    class NetworkException(val code: String, message: String, val json: String) : Throwable(message)


}
