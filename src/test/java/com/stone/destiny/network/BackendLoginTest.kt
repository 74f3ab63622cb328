package com.stone.destiny.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.support.PreferencesStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import tang.hlcc.chuchu.TestSetup

/** The app's own HTTP client against the replacement backend, over real HTTP on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {
    private lateinit var backend: BackendServer
    private val phone = "13800138001"

    @Before
    fun start() {
        backend = TestSetup.backend()
        TestSetup.acceptAgreement()
    }

    private fun api() = ApiClient.getApiService(ApplicationProvider.getApplicationContext<Context>(), false)!!

    private fun body(vararg pairs: Pair<String, String>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

    @Test
    fun smsCodeLoginThenTheUserIsReadBackWithTheToken() {
        api().login(body("phone" to phone)).blockingFirst()
        val login = api().loginVerification(body("phone" to phone, "verificationCode" to backend.smsCode(phone))).blockingFirst()
        assertEquals("200", login.code)
        PreferencesStore.putString(ApiClient.TOKEN_KEY, JsonParser.parseString(login.data).asJsonObject["token"].asString)

        val user = api().getUserInfo().blockingFirst()
        assertEquals(phone, JsonParser.parseString(user.data).asJsonObject["phone"].asString)
    }
}
