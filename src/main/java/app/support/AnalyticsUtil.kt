/*
 * Sends analytics events through the MobclickAgent SDK. initSdk pre-initialises the SDK and
 * initPolicy records the policy grant and finishes initialisation, after which the other methods
 * report events, pages and sign-ins. Every event carries the map from buildParams, which adds user
 * id, sex and call state to a caller-supplied extra string. Because page collection is manual,
 * pages are only counted when callers invoke onPageStart and onPageEnd themselves.
 */
package app.support

import com.stone.destiny.DestinyApplication
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AnalyticsUtil {

    private val enabled = true
    /**
     * Read once, when the object is first initialised; every SDK call below passes this same
     * instance.
     */
    private val app = DestinyApplication.getInstance()
    /**
     * uId falls back to "0" when no user id is available. The values are read on every call, so
     * each event reflects the call state at the time it is sent.
     */
    private fun buildParams(extro: String): Map<String, Any> {
        return mapOf(
            "uId" to (UserManager.getUserId() ?: "0"),
            "sex" to (UserManager.getSex()),
            "exr" to extro,
            "call" to (CallService.callState)
        )
    }

    // 日志上报
    fun logEvent(event: AnalyticsEvent, extro: String = "0") {
        LogUtils.info("AnalyticsUtil", event.name)
        MobclickAgent.onEventObject(app, event.name, buildParams(extro))
    }

    // 进程结束
    fun onProcessKill() {
        MobclickAgent.onKillProcess(app)
    }

    // 页面结束
    fun onPageEnd(nameStr: String) {
        MobclickAgent.onPageEnd(nameStr)
    }

    // 页面开始
    fun onPageStart(nameStr: String) {
        MobclickAgent.onPageStart(nameStr)
    }

    fun initSdk() {
        UMConfigure.preInit(app, "UMENG_APPKEY_PLACEHOLDER", DestinyApplication.getChannelName())
        UMConfigure.setProcessEvent(true);
        //关闭统计SDK日志输出
        UMConfigure.setLogEnabled(false)
    }

    fun initPolicy() {
        //合规接口
        UMConfigure.submitPolicyGrantResult(app, true)
        UMConfigure.init(
            app,
            "UMENG_APPKEY_PLACEHOLDER",
            DestinyApplication.getChannelName(),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // In manual mode the SDK counts pages only through explicit onPageStart and onPageEnd
        // calls.
        MobclickAgent.setPageCollectionMode(
            MobclickAgent.PageMode.MANUAL
        );
    }

    //统计时长
    fun logDuration(timeStr: String, isCall: Boolean) {
        // The extra string keeps the timestamp's length. For example, with a 13-digit time2,
        // timeStr "45" and randomStr "7", the first 10 digits of time2 are followed by 45 and then
        // 7, giving 13 characters.
        val time2 = System.currentTimeMillis().toString()
        //生成0-99的随机数
        val randomStr = (Math.random() * 100).toInt().toString()
        //计算返回的字符串长度
        MobclickAgent.onEventObject(
            app,
            if (isCall) "rtime" else "ptime",
            buildParams(
                "${
                    time2.substring(
                        0,
                        time2.length - randomStr.length - timeStr.length
                    )
                }$timeStr${randomStr}"
            )
        )
    }

    fun onSignIn(typeStr: String) {
        MobclickAgent.onProfileSignIn(typeStr, UserManager.getUserId())
    }

    fun onSignOff() {
        MobclickAgent.onProfileSignOff()
    }
}
