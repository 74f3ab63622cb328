package tang.hlcc.chuchu

import android.provider.Settings
import app.support.PreferencesStore
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.StartActivity
import server.BackendServer

/** Set-up shared by the tests (and the start host) that reach the replacement backend. */
object TestSetup {
    /**
     * One backend on a free port for the whole run (the app builds its HTTP client once), the app pointed
     * at it through the chuchu.baseUrl setting. Tests keep apart by using phones of their own.
     */
    private val server: BackendServer by lazy {
        BackendServer(0).apply { start() }.also { System.setProperty("chuchu.baseUrl", it.baseUrl()) }
    }

    fun backend(): BackendServer {
        val backend = server
        // The device's id: Android answers Settings.System's android_id from Settings.Secure, Robolectric doesn't.
        Settings.System.putString(DestinyApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID, "5f2b8c1d9e0a4b37")
        return backend
    }

    /** The service and privacy agreement accepted, as StartActivity does. */
    fun acceptAgreement() {
        PreferencesStore.putBoolean(StartActivity.SERVICE_AND_PRIVACY_AGREEMENT, true)
        DestinyApplication.getInstance().initApp()
    }
}
