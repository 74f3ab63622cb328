/*
 * Exercises random matching end to end under Robolectric: two accounts of opposite sex are
 * registered, the main screen opens, and the home tab's button launches the matching screen, which
 * is followed through its exit dialog and an immediate retry. The steps share state through
 * UserManager's match counter and MatchingActivity's static matching flag, so they must run in
 * this order.
 */
package com.stone.destiny.activity.communicate

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil

/** Random matching, started by a man from the home tab. */
@RunWith(RobolectricTestRunner::class)
class MatchingTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Clicks the home button, waits for main to record the launch, checks it targets
     * MatchingActivity and builds that screen through setup; taking nextStartedActivity consumes
     * the intent, so a second call waits for a fresh launch.
     */
    private fun startMatching(main: MainActivity): org.robolectric.android.controller.ActivityController<MatchingActivity> {
        main.findViewById<View>(R.id.iv_matching)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MatchingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MatchingActivity::class.java, intent).setup()
    }

    @Test
    fun aNewManMatchesAskingBeforeLeavingAndAgainTooSoonIsRefused() {
        registered("13816000511", sex = "W", userName = "Eve")
        registered("13816000510", sex = "M", userName = "Finn")
        val main = openMain()
        // Granted before matching starts, so the screen set up below already holds both
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Starts the counter at -1 so the wait below passes only after something sets it to 1.
        UserManager.setMatchAvailable(-1)

        // A new man matches for free: the server's candidates come with their free minute.
        val screen = startMatching(main)
        val matching = screen.get()
        waitUntil { UserManager.availableCommunication.matchAvailable == 1L }
        assertTrue(MatchingActivity.isMatching())
        assertFalse(matching.isFinishing)

        // Leaving asks first; waiting stays, confirming leaves.
        matching.findViewById<View>(R.id.ivExit).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("耐心等待几秒钟，有缘人就会出现，您确定要退出匹配吗？", ask.findViewById<TextView>(R.id.tv_content).text.toString())
        ask.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(matching.isFinishing)
        matching.findViewById<View>(R.id.ivExit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(matching.isFinishing)
        // Finishing alone does not run teardown here; the matching flag is checked only after
        // destroy.
        screen.destroy()
        assertFalse(MatchingActivity.isMatching())

        // At once again: the server has none for him, and the screen closes.
        val again = startMatching(main).get()
        // The refusal shows only as this toast, so the test waits for it before checking that the
        // screen closed.
        waitUntil { ShadowToast.getTextOfLatestToast() == "操作频繁，请稍后再试" }
        assertTrue(again.isFinishing)
    }
}
