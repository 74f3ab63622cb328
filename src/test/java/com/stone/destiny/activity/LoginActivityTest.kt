/*
 * Tests SMS login on the login screen against the test backend. A shared helper types a phone
 * number, waits until the backend has issued a code, enters that code, ticks the agreement and
 * taps login, then returns the class of the activity that was started. The tests use it to check
 * that a new number goes to registration and a registered one goes to the main screen. Each test
 * starts the screen with Robolectric and checks the refusal toasts by their exact text.
 */
package com.stone.destiny.activity

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.waitUntil

/** SMS login on the login screen against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var backend: BackendServer

    @Before
    fun start() {
        // The backend comes from TestSetup, and the agreement is accepted before every test.
        backend = TestSetup.backend()
        TestSetup.acceptAgreement()
    }

    /**
     * Fails with a NullPointerException when the id is not in the layout, so a missing view stops
     * the test right there.
     */
    private fun LoginActivity.v(id: Int): View = findViewById(id)!!

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun sendCode(activity: LoginActivity, phone: String) {
        (activity.v(R.id.et_phone) as EditText).setText(phone)
        activity.v(R.id.btn_send_code).performClick()
    }

    /** Asks for a code, types it, ticks the agreement and logs in; the screen opened next. */
    private fun logIn(phone: String): Class<*> {
        val activity = open()
        sendCode(activity, phone)
        // The code request finishes asynchronously, so the code is read only once the backend
        // holds one for this phone.
        waitUntil { backend.smsCode(phone) != null }
        (activity.v(R.id.et_code) as EditText).setText(backend.smsCode(phone))
        activity.v(R.id.iv_agreement).performClick()
        activity.v(R.id.tv_login).performClick()
        // peek leaves the intent in place; the next line's nextStartedActivity then takes it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return Class.forName(shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCodeSentToThePhoneLogsInANewUserToRegistrationAndARegisteredOneToMain() {
        val phone = "13900139001"
        assertEquals(RegisterActivity::class.java, logIn(phone))
        // Registering as a man (nothing to fill in) opens the main screen.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<View>(R.id.tvSubmit)!!.performClick()
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        // The same phone, now registered, logs in straight to the main screen.
        assertEquals(MainActivity::class.java, logIn(phone))
    }

    @Test
    fun emptyOrInvalidPhoneUntickedAgreementWrongCodeAndMissingWechatAreRefused() {
        val activity = open()
        sendCode(activity, "")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入手机号" }
        sendCode(activity, "12345")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入合法手机号" }

        val phone = "13900139002"
        sendCode(activity, phone)
        waitUntil { backend.smsCode(phone) != null }
        (activity.v(R.id.et_code) as EditText).setText(if (backend.smsCode(phone) == "000000") "111111" else "000000")
        activity.v(R.id.tv_login).performClick()
        // With the agreement unticked, login only shows the agreement tip, before the code is ever
        // checked.
        assertEquals(View.VISIBLE, activity.v(R.id.agreement_tip).visibility)

        activity.v(R.id.iv_agreement).performClick()
        activity.v(R.id.tv_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(shadowOf(activity).nextStartedActivity)
        // No WeChat app on this device.
        activity.v(R.id.tv_wechat_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }
    }
}
