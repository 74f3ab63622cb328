/*
 * Connects a WebView page to an activity. The page calls WebJsHandler methods, each of which moves
 * to the UI thread and hands off to a GuardCallback. The activity answers through returnGuardInfo,
 * which calls the page's returnInfo function with the user's gender and two guard records.
 */
package app.support

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.UserManager

object GuardJsBridge {

    /** 回调接口，用于通知 Activity 执行逻辑 */
    interface GuardCallback {
        fun onGuardData(data: JsonObject)
        fun onInfoRequested()
        fun onClose()
    }

    /**
     * 统一回传 h5
     */
    fun returnGuardInfo(view: WebView, iGuardYou: JsonObject?, youGuardI: JsonObject?) {
        val result = JsonObject()
        result.addProperty(
            "userGender",
            UserManager.getUserInfoOrLoad()?.sex ?: "M"
        )
        // Each record is added as a JSON string rather than a nested object, so the page receives
        // text. A missing record is replaced by a record with guardDay and guardTotalDay set to
        // zero.
        iGuardYou?.let {
            result.addProperty("iGuardYou", it.toString())
        } ?: result.addProperty(
            "iGuardYou",
            "{\"guardDay\":0,\"guardTotalDay\":0}"
        )

        youGuardI?.let {
            result.addProperty("youGuardI", it.toString())
        } ?: result.addProperty(
            "youGuardI",
            "{\"guardDay\":0,\"guardTotalDay\":0}"
        )

        val js = "javascript:returnInfo($result)"
        view.evaluateJavascript(js) { }
    }

    /** JS 桥接对象 */
    open class WebJsHandler(
        val activity: BaseActivity,
        val callback: GuardCallback
    ) {


        /**
         * WebView calls JavascriptInterface methods on a background thread, so each entry point
         * reposts to the UI thread before touching the callback.
         */
        @JavascriptInterface
        fun closeView() {
            activity.runOnUiThread {
                runCloseView()
            }
        }

        @JavascriptInterface
        fun doGuard(data: String?) {
            activity.runOnUiThread {
                runDoGuard(data)
            }
        }

        @JavascriptInterface
        fun getInfo() {
            activity.runOnUiThread {
                runGetInfo()
            }
        }


        /** 执行 JS 指令 */
        private fun runCloseView() {
            callback.onClose()
        }

        private fun runDoGuard(data: String?) {
            // A null payload, malformed JSON, or JSON that is not an object ends here without
            // calling the callback.
            val json = try {
                JsonParser.parseString(data ?: return).asJsonObject
            } catch (e: RuntimeException) {
                return
            }
            callback.onGuardData(json)
        }

        private fun runGetInfo() {
            callback.onInfoRequested()
        }
    }
}
