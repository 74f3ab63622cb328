package com.stone.destiny

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.support.AnalyticsUtil
import app.support.CredibleIdReporter
import com.brideno.common.net.interceptor.ResponseErrorInterceptor
import com.brideno.common.services.ServiceDispatcher
import com.brideno.common.ui.activity.ActivityStack
import com.netease.nis.quicklogin.QuickLogin
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tang.hlcc.chuchu.R

/**
 * The program's Application. Callers reach it both as properties and as getters, so several
 * members come in both spellings.
 *
 * Nothing that collects data starts before the service and privacy agreement is accepted:
 * StartActivity calls initApp when it is first accepted, and onCreate calls it on later launches.
 * Bugly is not initialised: its SDK reports to fixed outside hosts, and its calls elsewhere do
 * nothing without it.
 */
class DestinyApplication : Application() {

    private lateinit var wxApi: IWXAPI

    val wechatApi: IWXAPI
        @JvmName("wechatApi") get() = wxApi

    fun getWechatApi(): IWXAPI = wxApi

    val quickLogin: QuickLogin
        @JvmName("quickLogin") get() = getQuickLogin()

    fun getQuickLogin(): QuickLogin = QuickLogin.getInstance()

    override fun onCreate() {
        super.onCreate()
        app = this
        channel = getString(R.string.channel_self_owned)
        // Must run before any activity is created, or topActivity stays null.
        ActivityStack.register(this)
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true)
        com.brideno.common.net.ApiClient.getInstance().addInterceptor(ResponseErrorInterceptor())
        AnalyticsUtil.initSdk()
        // The app.service implementations are registered in META-INF/services (what @AutoService
        // would generate).
        ServiceDispatcher.onCreate(this)
        // The flag StartActivity stores in PreferencesStore's default file when the agreement is
        // accepted.
        if (getSharedPreferences("default_info", MODE_PRIVATE)
                .getBoolean("service_and_privacy_agreement", false)
        ) {
            initApp()
        }
    }

    /**
     * The SDK set-up that waits for the agreement.
     */
    fun initApp() {
        AnalyticsUtil.initPolicy()
        CredibleIdReporter.init(this, getChannelName())
        wxApi.registerApp(WECHAT_APP_ID)
        getQuickLogin().init(this, "YOUR_QUICKLOGIN_BUSINESS_ID")
        sdkReady = true
    }

    override fun onTerminate() {
        super.onTerminate()
        ServiceDispatcher.onTerminate(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ServiceDispatcher.onConfigurationChanged(this, newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        ServiceDispatcher.onLowMemory(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        ServiceDispatcher.onTrimMemory(this, level)
    }

    companion object {
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

        private lateinit var app: DestinyApplication
        private var channel = ""
        private var sdkReady = false

        fun getInstance(): DestinyApplication = app

        val instance: DestinyApplication
            @JvmName("instance") get() = app

        val instance2: DestinyApplication
            get() = app

        val context: Context
            get() = app

        fun getVersionName(): String =
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""

        val versionName: String
            @JvmName("versionName") get() = getVersionName()

        /**
         * The distribution channel: the self-owned build, unless XInstall's install data names
         * another.
         */
        fun getChannel(): String = channel

        fun setChannel(channelCode: String) {
            channel = channelCode
        }

        fun getChannelName(): String = channel

        val channelName: String
            @JvmName("channelName") get() = channel

        /**
         * The invite code from XInstall's install data; RegisterActivity pre-fills it.
         */
        var extraData = ""
            private set

        fun setInviteCode(inviteCode: String) {
            extraData = inviteCode
        }

        /**
         * The backend's base URL: the system property chuchu.baseUrl if set, else R.string.base_url.
         */
        fun getBaseUrl(): String = System.getProperty("chuchu.baseUrl") ?: app.getString(R.string.base_url)

        /**
         * XInstall is on in this build.
         */
        fun isXInstallEnable(): Boolean = true

        /**
         * True once initApp has run.
         */
        fun isSdkReady(): Boolean = sdkReady

        val isSdkReady: Boolean
            @JvmName("sdkReady") get() = sdkReady
    }
}
