package tang.hlcc.chuchu

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.api.ApiService2
import app.support.PreferencesStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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
fun signIn(phone: String): ApiService2 {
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
