/*
 * Tests the main screen for a logged-in user, one scenario per test. The scenarios are tab
 * switching, a customer-service account limited to messages, the free-match greeting, the
 * phone-bind and certify prompts, replay of queued offline call and match invitations, and the
 * mine tab's battery prompt and banner. Two helpers are shared. One reports which fragments are
 * visible in the tab container. The other taps a tab and drains the main looper so that posted
 * fragment work finishes first. Dialog tests call ShadowDialog.reset() before they open the screen
 * again, so the latest dialog can only come from the new visit.
 */
package com.stone.destiny.activity

import android.os.PowerManager
import android.view.View
import app.support.PreferencesStore
import com.brideno.live.ui.fragment.LiveTabFragment
import com.netease.nimlib.sdk.ImStore
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.adapter.GridMatchingAdapter
import com.stone.destiny.fragment.HomeFragment
import com.stone.destiny.fragment.MessageFragment
import com.stone.destiny.fragment.MineFragment
import com.stone.destiny.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import stone.custom.view.ImageFragment
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil

/** The main screen's own jobs, for a logged-in user reaching it from the start. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Tabs are switched by showing and hiding fragments, so only fragments that are added, not
     * hidden and in fl_fragments count as the shown one.
     */
    private fun MainActivity.shown(): List<Class<*>> =
        supportFragmentManager.fragments.filter { it.isAdded && !it.isHidden && it.id == R.id.fl_fragments }.map { it.javaClass }

    /** Taps a tab the way a person does: the click listener the screen set on it. */
    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theTabsSwitch() {
        registered("13814000001")
        val main = openMain()
        assertTrue(main.findViewById<View>(R.id.homeTab)!!.isSelected)
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        main.tap(R.id.messageTab)
        assertEquals(listOf(MessageFragment::class.java), main.shown())
        main.tap(R.id.contactsTab)
        assertEquals(listOf(MineFragment::class.java), main.shown())
        main.tap(R.id.profileTab)
        assertEquals(listOf(LiveTabFragment::class.java), main.shown())
        main.tap(R.id.homeTab)
        assertEquals(listOf(HomeFragment::class.java), main.shown())
        // A second tap within 500 ms reloads the list: HomeFragmentTest sees the feed start over after paging.
        assertFalse(main.findViewById<View>(R.id.logoutButton)!!.visibility == View.VISIBLE)
    }

    @Test
    fun customerServiceSeesOnlyMessagesAndLogsOut() {
        // registered returns the user id as a string; the backend marks that id as customer
        // service.
        TestSetup.backend().addCustomerService(registered("13814000002").toLong())
        val main = openMain()
        for (tab in listOf(R.id.homeTab, R.id.contactsTab, R.id.profileTab)) {
            assertEquals(View.GONE, main.findViewById<View>(tab)!!.visibility)
        }
        assertTrue(main.findViewById<View>(R.id.messageTab)!!.isSelected)
        assertEquals(listOf(MessageFragment::class.java), main.shown())
        main.findViewById<View>(R.id.logoutButton)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()
        // The default "-" tells a missing key apart from one that was cleared, so the assertion
        // proves logout wrote an empty token.
        assertEquals("", PreferencesStore.getString2(ApiClient.TOKEN_KEY, "-"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aManGreetsThePeopleHePicksInTheFreeMatch() {
        val woman = registered("13814000003", sex = "W", userName = "缘分她")
        val man = registered("13814000004")
        val main = openMain()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_matching) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Copies the selected ids into a new list, so later changes in the adapter do not alter
        // what is checked.
        val picked = ArrayList((dialog.findViewById<RecyclerView>(R.id.rv_list)!!.adapter as GridMatchingAdapter).selectedIds)
        assertTrue(picked.isNotEmpty())
        dialog.findViewById<View>(R.id.btn_matching)!!.performClick()
        // The history is looked up by picked user, then by the man, so each picked user must have
        // at least one message from him.
        waitUntil { picked.all { ImStore.get().history[it]?.get(man)?.isNotEmpty() == true } }
        for (id in picked) {
            assertEquals("【缘分】心动就在一瞬间，认识你很有缘。", ImStore.get().history[id]!![man]!!.last().content)
        }
        // The server keeps that today's offer was made: a second visit offers none.
        main.finish()
        ShadowDialog.reset()
        openMain()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The safe call allows for no dialog at all on the second visit.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_matching))
        assertNotNull(woman)
    }

    @Test
    fun aWomanWithoutAPhoneIsAskedToBindItOnceThenToCertify() {
        val woman = registered("13814000005", sex = "W", userName = "无号她")
        TestSetup.backend().unbindPhone(woman.toLong())
        openMain()
        val bind = ShadowDialog.getLatestDialog()
        assertNotNull(bind.findViewById<View>(R.id.btn_bind))
        // Dismissing the bind prompt brings up the certify prompt straight away.
        bind.findViewById<View>(R.id.iv_reset)!!.performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_certify))
        // The next visit skips the phone and asks for the real-person check straight away.
        ShadowDialog.reset()
        openMain()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_certify))
        // Checks every dialog shown since the reset, not only the latest one, so the bind prompt
        // did not appear at any point.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.btn_bind) != null })
    }

    @Test
    fun invitationsFromWhileAwayAreReplayedUnlessStale() {
        val caller = registered("13814000006", sex = "W", userName = "来电她")
        openMain().finish()
        registered("13814000007")
        // Replaces the stored offline list with a one-entry JSON array whose time lies ageMs in
        // the past.
        fun queue(content: String, ageMs: Long) = PreferencesStore.putString(MainActivity.OFFLINE_MESSAGE_KEY,
            """[{"fromAccount":"$caller","content":"$content","msgType":"文本","time":${System.currentTimeMillis() - ageMs}}]""")

        // A call invitation 60 s old is refused as stale, but a 10 s one below is acted on, so the
        // cut-off lies between those two ages.
        queue("<[call_start]> VIDEO chan14a", 60_000)
        val main = openMain()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该通话邀请已过时" }
        // The queue is written back as "[]" whether the entry was acted on or dropped.
        assertEquals("[]", PreferencesStore.getString2(MainActivity.OFFLINE_MESSAGE_KEY, ""))

        queue("<[call_start]> VIDEO chan14b", 10_000)
        val again = openMain()
        waitUntil { shadowOf(again).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        val call = shadowOf(again).nextStartedActivity
        assertEquals("chan14b", call.getStringExtra("channel"))
        assertEquals("[]", PreferencesStore.getString2(MainActivity.OFFLINE_MESSAGE_KEY, ""))
        // A call type the app doesn't know is dropped instead of stopping the main screen.
        queue("<[call_start]> AUDIO chan14z", 10_000)
        openMain()
        waitUntil { PreferencesStore.getString2(MainActivity.OFFLINE_MESSAGE_KEY, "") == "[]" }

        // Her answer to his match: stale is dropped, a man's own ("M") is dropped unseen, a fresh one calls her.
        queue("<[call_matching]> W chan14c tok14c", 60_000)
        openMain()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该匹配响应已过时" }
        queue("<[call_matching]> M chan14d tok14d", 10_000)
        val mine = openMain()
        waitUntil { PreferencesStore.getString2(MainActivity.OFFLINE_MESSAGE_KEY, "") == "[]" }
        // Drains every started intent until none is left, so a CallActivity started earlier or
        // later in the queue would still be caught.
        assertTrue(generateSequence { shadowOf(mine).nextStartedActivity }.none { it.component?.className == CallActivity::class.java.name })
        queue("<[call_matching]> W chan14e tok14e", 10_000)
        val matched = openMain()
        waitUntil { shadowOf(matched).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        val match = shadowOf(matched).nextStartedActivity
        // A fresh "W" match answer starts the call with its channel, its token and the MATCH
        // source.
        assertEquals(listOf("chan14e", "tok14e", CallActivity.CallSource.MATCH), listOf(match.getStringExtra("channel"), match.getStringExtra("token"), match.getSerializableExtra("call_source")))
        assertNotNull(main)
    }

    @Test
    fun theMineTabAsksForTheBatteryExemptionAndBannersOpenPages() {
        registered("13814000008")
        TestSetup.backend().addBanner("mine", "", "banner14.png", "https://h5.example/mine14")
        val main = openMain()
        // Clears earlier dialogs, so the latest dialog is the one that tapping the mine tab
        // raises.
        ShadowDialog.reset()
        main.tap(R.id.contactsTab)
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).nextStartedActivity.action)
        // The device is then reported as exempt.
        shadowOf(main.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(main.packageName, true)
        // The banner the server holds for the mine tab, tapped, opens its page.
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }
        val banner = mine.requireView().findViewById<View>(R.id.bannerView)!!
        // Each pass measures and lays out the banner at 1000×400 and drains nothing else. The loop
        // waits until the banner has created an ImageFragment page with a view.
        waitUntil {
            banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            banner.layout(0, 0, 1000, 400)
            mine.childFragmentManager.fragments.any { it is ImageFragment && it.view != null }
        }
        val page = mine.childFragmentManager.fragments.first { it is ImageFragment && it.view != null }
        page.requireView().findViewById<View>(R.id.frameLayout)!!.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The URL travels in the extras under a key the test does not name, so the test only
        // checks that an https link is among them.
        assertTrue(web.extras.toString().contains("https://"))
    }
}
