/*
 * Turns any Throwable into a WrapperException with a numeric code and a fixed message, printing it
 * and reporting it to CrashReport first. HTTP failures keep their status code, network, parse and
 * other failures get the companion codes, and an existing WrapperException passes through
 * unchanged.
 */
package app.net

import com.google.gson.JsonParseException
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.exception.WrapperHttpException
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

class ExceptionMapper(private val throwable: Throwable) {

    companion object {
        const val NETWORK_ERROR = 1000
        const val PARSE_ERROR = 1001
        const val UNKNOWN_ERROR = 1002
    }

    /**
     * The status range picks the message: 503 gets the server-side text, 404 the client-side text,
     * and any other code, such as 302, falls back to the exception's own message or an empty
     * string.
     */
    private fun httpErrorMessage(e: HttpException) = when (e.code()) {
        in 500..599 -> "服务器内部处理请求错误!"
        in 400..499 -> "客户端请求错误，服务器无法处理该请求."
        else -> {
            e.message() ?: ""
        }
    }

    fun toWrapperException(url: String = ""): WrapperException {
        throwable.printStackTrace()
        // Every throwable is reported, even a WrapperException that is returned unchanged below.
        reportCrash(throwable)

        return when (throwable) {
            is HttpException -> WrapperException(throwable.code(), httpErrorMessage(throwable), url, throwable)

            is ConnectException,
            is InterruptedIOException,
            is SocketException,
            is SocketTimeoutException,
            is UnknownHostException -> WrapperException(NETWORK_ERROR, "网络异常,请你检查您当前网络环境是否正常!", url, throwable)

            is JsonParseException,
            is JSONException,
            is ParseException -> WrapperException(PARSE_ERROR, "数据解析错误", url, throwable)

            is WrapperException -> throwable

            else -> WrapperException(UNKNOWN_ERROR, "未知错误", url, throwable)
        }
    }

    /**
     * HTTP errors are wrapped together with their response, so the report includes it.
     */
    private fun reportCrash(e: Throwable) {
        when (e) {
            is HttpException -> CrashReport.postCatchedException(WrapperHttpException(e.response(), e))
            else -> CrashReport.postCatchedException(e)
        }
    }

}
