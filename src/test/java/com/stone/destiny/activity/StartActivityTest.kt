/*
 * Launches StartActivity in three states. On a first launch an agreement dialog appears: refusing
 * finishes the activity, and agreeing ends at LoginActivity. With a phone already logged in,
 * registered and marked logged in, it goes straight to MainActivity while a countdown view shows.
 * That test then builds MainActivity from the captured intent and taps each bottom tab, checking
 * that exactly one fragment is visible and that the four tabs show four distinct fragment classes.
 */
package com.stone.destiny.activity

import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil

/** The program's start: the first launch asks for the service and privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    @Test
    fun firstLaunchShowsTheAgreementAndRefusingItFinishes() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_refuse)!!.performClick()
        // Refusing finishes the activity instead of starting another screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun acceptingTheAgreementFallsBackFromQuickLoginToSmsLogin() {
        TestSetup.backend()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree)!!.performClick()
        // A 10-second allowance, longer than the default, covering the quick-login attempt and its
        // fallback to SMS login.
        waitUntil(10000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRestartWithAStoredTokenSkipsLoginToTheMainScreenAndItsTabs() {
        // An earlier run logged in and registered this phone and kept its token.
        val phone = "13900139004"
        // loginReginfo with age "30" and sex "M" completes this phone's registration;
        // blockingFirst waits for the answer before the login state is stored.
        signIn(phone).loginReginfo(JsonObject().apply {
            addProperty("age", "30")
            addProperty("sex", "M")
        }).blockingFirst()
        // Marks the login as kept, so StartActivity takes the stored-token path.
        UserManager.applyLoginState(true)

        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val countdown = activity.findViewById<View>(R.id.tv_version_num)!!
        assertEquals(View.VISIBLE, countdown.visibility)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(phone, UserManager.getUserInfoOrLoad()!!.phone)
        // The countdown hides within 6 seconds, and no second screen is started once it ends, so
        // MainActivity starts exactly once.
        waitUntil(6000) { countdown.visibility == View.GONE }
        assertNull(shadowOf(activity).nextStartedActivity)
        // Built from the captured intent, so MainActivity receives whatever extras StartActivity
        // put in it.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        // Each bottom tab shows a page of its own.
        val pages = listOf(R.id.messageTab, R.id.contactsTab, R.id.profileTab, R.id.homeTab).map { tab ->
            mainScreen.findViewById<View>(tab)!!.performClick()
            // Waits for exactly one visible fragment, so the previous tab's page has been hidden
            // before the class is read.
            waitUntil { mainScreen.supportFragmentManager.fragments.count { it.isVisible } == 1 }
            mainScreen.supportFragmentManager.fragments.single { it.isVisible }.javaClass
        }
        // Four distinct classes mean no two tabs share a page.
        assertEquals(4, pages.toSet().size)
        assertTrue(!mainScreen.isFinishing)
    }
}
