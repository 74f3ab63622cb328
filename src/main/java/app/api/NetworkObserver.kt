/*
 * Adapts an RxJava stream of OutputBean responses into three overridable callbacks: a JSON object,
 * a JSON array, and a failure. onSubscribe stores the Disposable and adds it to the optional
 * activity's disposable list. onComplete and onError later remove that same stored Disposable, so
 * onSubscribe must run before either of them. onNext parses bean.data as JSON and routes it by
 * bean.code, while onError maps the throwable's type or message to a NetErrorCode pair before
 * calling onRequestFailed. Each callback does nothing by default, so subclasses override only the
 * ones they need.
 */
package app.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.NetErrorCode
import com.stone.destiny.network.NetworkTransformer
import com.stone.destiny.network.OutputBean
import com.stone.destiny.utils.LogUtils
import app.toast.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.SocketTimeoutException

/**
 * 网络请求观察者。订阅时将disposable加入Activity的订阅列表，完成时移除。
 */
abstract class NetworkObserver(
    private val activity: BaseActivity? = null,
    /**
     * 是否在请求成功处理后以Toast显示返回的message。
     */
    private val showErrorToast: Boolean = false
) : Observer<OutputBean> {

    /**
     * Set in onSubscribe and read by onComplete and onError, so the Disposable removed from the
     * activity's list is the one that was added.
     */
    private lateinit var mDisposable: Disposable

    final override fun onSubscribe(disposable: Disposable) {
        this.mDisposable = disposable
        activity?.getDisposables()?.add(disposable)
    }

    final override fun onNext(bean: OutputBean) {
        try {
            // Parsing runs before the code check, so any response whose data is not valid JSON
            // ends in the PARSE_FAILED branch, whatever its code.
            val jsonData = JsonParser.parseString(bean.data)
            if (bean.code == "200") {
                if (jsonData.isJsonObject) {
                    onJsonObject(jsonData.asJsonObject)
                } else if (jsonData.isJsonArray) {
                    onJsonArray(jsonData.asJsonArray)
                } else {
                    // A JSON primitive or JSON null is delivered as an empty object, so a success
                    // that is not an array always reaches onJsonObject.
                    onJsonObject(JsonObject())
                }
            } else {
                // When present, the code and msg fields inside data override bean.code and
                // bean.message; e.g. bean.code "500" with data {"code":"1001","msg":"x"} reports
                // ("1001", "x").
                var service = bean.code
                if (jsonData.isJsonObject && jsonData.asJsonObject.has("code")) {
                    service = jsonData.asJsonObject["code"].asString
                }
                var message = bean.message
                if (jsonData.isJsonObject && jsonData.asJsonObject.has("msg")) {
                    message = jsonData.asJsonObject["msg"].asString
                }
                // The Throwable's message is the data object's JSON text, or an empty string when
                // data is not an object.
                onRequestFailed(service, message, Throwable(
                    if (jsonData.isJsonObject) jsonData.asJsonObject.toString() else ""
                ))
                // Returning here skips the toast below, so the toast only appears after a success
                // callback.
                return
            }
        } catch (e: JsonParseException) {
            LogUtils.error(e.stackTraceToString())
            val parseFailed = NetErrorCode.PARSE_FAILED
            // The Throwable carries a fixed user-facing text, separate from the NetErrorCode
            // message passed alongside it.
            onRequestFailed(parseFailed.code, parseFailed.message, Throwable("数据格式异常，请稍后再试"))
            return
        }
        if (showErrorToast) {
            ToastUtils.showShortToast(bean.message)
        }
    }

    override fun onComplete() {
        //从Activity的订阅列表中移除
        activity?.getDisposables()?.remove(this.mDisposable)
    }

    final override fun onError(error: Throwable) {
        //从Activity的订阅列表中移除
        activity?.getDisposables()?.remove(this.mDisposable)
        // Every error is logged, printed and posted to Bugly before it is classified, so it is
        // recorded even if onRequestFailed is not overridden.
        LogUtils.error("app-http", "network error:[${error.message}]")
        error.printStackTrace()
        //收集错误
        CrashReport.postCatchedException(RuntimeException(error))
        // The message text is compared first, so any throwable whose message equals
        // TOKEN_TIMEOUT's is reported as a token timeout regardless of its type.
        if (error.message == NetErrorCode.TOKEN_TIMEOUT.message) {
            val tokenTimeout = NetErrorCode.TOKEN_TIMEOUT
            onRequestFailed(tokenTimeout.code, tokenTimeout.message, error)
        } else if (error is JsonParseException) {
            LogUtils.error(error.stackTraceToString())
            val parseFailed = NetErrorCode.PARSE_FAILED
            onRequestFailed(parseFailed.code, parseFailed.message, error)
        } else if (error is SocketTimeoutException) {
            val linkTimeout = NetErrorCode.LINK_TIMEOUT
            onRequestFailed(linkTimeout.code, linkTimeout.message, error)
        } else if (error is NetworkTransformer.NetworkException) {
            // NetworkException supplies its own code and message; toString turns a null message
            // into the text "null".
            onRequestFailed(error.code, error.message.toString(), error)
        } else {
            //统一错误处理
            val linkFailed = NetErrorCode.LINK_FAILED
            // Any throwable not matched above falls back to LINK_FAILED.
            onRequestFailed(linkFailed.code, linkFailed.message, error)
        }
    }

    /**
     * 接口返回json数据[JsonObject]时，回调此方法
     */
    open fun onJsonObject(data: JsonObject) {}

    /**
     * 接口返回json数据是数组[JsonArray]时，回调此方法
     */
    open fun onJsonArray(data: JsonArray) {}

    /**
     * 接口返回错误code、解析失败或请求出错时，回调此方法
     */
    open fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {}
}
