package tang.hlcc.chuchu

import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.api.ApiService
import app.support.PreferencesStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.StartActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
        // A test class with shadows of its own runs in another sandbox, with a backend of its own: point the app back at this one.
        System.setProperty("chuchu.baseUrl", backend.baseUrl())
        // The device's id: Android answers Settings.System's android_id from Settings.Secure, Robolectric doesn't.
        Settings.System.putString(DestinyApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID, "5f2b8c1d9e0a4b37")
        // FileProvider keeps its roots for the process; Robolectric gives each test new storage folders.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return backend
    }

    /** The service and privacy agreement accepted, as StartActivity does. */
    fun acceptAgreement() {
        PreferencesStore.putBoolean(StartActivity.SERVICE_AND_PRIVACY_AGREEMENT, true)
        DestinyApplication.getInstance().initApp()
    }
}

/**
 * Waits for work that runs on RxJava's io scheduler and comes back on the main looper: idles the
 * main looper and sleeps a little until [done] holds, failing (with the last toast) after [timeoutMs].
 */
fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out; last toast: ${ShadowToast.getTextOfLatestToast()}", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/**
 * An SMS login of a new phone through the app's HTTP client, its token kept and the cached user info
 * reset as the login screen does for a new account.
 */
fun signIn(phone: String): ApiService {
    val backend = TestSetup.backend()
    TestSetup.acceptAgreement()
    val api = ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
    api.login(JsonObject().apply { addProperty("phone", phone) }).blockingFirst()
    val login = api.loginVerification(JsonObject().apply {
        addProperty("phone", phone)
        addProperty("verificationCode", backend.smsCode(phone))
    }).blockingFirst()
    PreferencesStore.putString(ApiClient.TOKEN_KEY, JsonParser.parseString(login.data).asJsonObject["token"].asString)
    UserManager.resetUserInfo()
    return api
}

/**
 * A registered user, logged in as the app leaves one after registration (token kept, login state set,
 * user info loaded): a man, or a woman with an uploaded avatar (and a name of her phone's, unless given). Returns the user's id.
 */
fun registered(phone: String, sex: String = "M", userName: String = "", age: Int = 30): String {
    val api = signIn(phone)
    if (sex == "W") {
        val avatar = java.io.File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        api.uploadFile(okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("file", "avatar.jpg", avatar.asRequestBody(null)).build().parts, "H").blockingFirst()
    }
    api.loginReginfo(JsonObject().apply {
        addProperty("userName", if (sex == "W" && userName.isEmpty()) "用户" + phone.takeLast(6) else userName)
        addProperty("age", age.toString())
        addProperty("sex", sex)
        addProperty("inviteCode", "")
    }).blockingFirst()
    UserManager.applyLoginState(true)
    val info = JsonParser.parseString(api.getUserInfo().blockingFirst().data).asJsonObject
    return info["id"].asString
}

/** Diamonds bought by the logged-in user: an Alipay order of [yuan] (a tier), marked paid by the test as the provider's notice would. */
fun topUp(yuan: Int) {
    val api = ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
    val order = "t-" + System.nanoTime()
    api.alipayTrade(JsonObject().apply {
        addProperty("outTradeNo", order)
        addProperty("totalAmount", yuan.toString())
    }).blockingFirst()
    assertTrue(TestSetup.backend().markOrderPaid(order))
}

/** The main screen, as StartActivity opens it for a logged-in user, with the user info loaded. */
fun openMain(): com.stone.destiny.activity.MainActivity {
    val start = org.robolectric.Robolectric.buildActivity(StartActivity::class.java).setup().get()
    waitUntil(10000) { shadowOf(start).peekNextStartedActivity() != null }
    val intent = shadowOf(start).nextStartedActivity
    return org.robolectric.Robolectric.buildActivity(com.stone.destiny.activity.MainActivity::class.java, intent).setup().get()
}
