package com.stone.destiny.network

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tang.hlcc.chuchu.signIn

/** The app's own HTTP client against the replacement backend, over real HTTP on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {
    @Test
    fun smsCodeLoginThenTheUserIsReadBackWithTheToken() {
        val phone = "13800138001"
        val user = signIn(phone).getUserInfo().blockingFirst()
        assertEquals(phone, JsonParser.parseString(user.data).asJsonObject["phone"].asString)
    }
}
