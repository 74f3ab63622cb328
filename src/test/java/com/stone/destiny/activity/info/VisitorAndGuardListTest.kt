/*
 * Drives the mine page's visitor and guard lists under Robolectric against the test backend.
 * Registering users and acting as them (opening a profile, buying a guard) creates the server
 * records. The list owner then signs in again and opens the list from the main screen's mine
 * entries. Each check waits on the adapter's items, because the lists fill asynchronously. The
 * visitor test also covers pull-to-refresh and a banned visitor's row; the guard test reads one
 * purchase from both the buyer's and the guarded user's side.
 */
package com.stone.destiny.activity.info

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.VisitorAdapter
import app.adapter.VisitorListAdapter
import com.google.gson.JsonObject
import com.stone.destiny.activity.setting.GuardListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** The mine page's lists of people: visitors (访客记录) and guards (守护). */
@RunWith(RobolectricTestRunner::class)
class VisitorAndGuardListTest {
    @Test
    fun myVisitorsAreListedAndABannedOneIsNotOpened() {
        // Each openProfile runs as the account registered just before it, so visitor and then
        // banned each leave a visit on her record. That is why her number has to sign in again
        // before her list is read.
        val her = registered("13817000013", sex = "W", userName = "安静星星十七")
        val visitor = registered("13817000014")
        openProfile(openMain(), her)
        val banned = registered("13817000015")
        openProfile(openMain(), her)
        // The ban comes after the visit, so the visit is already recorded, and it lasts far enough
        // ahead to still hold when the row is tapped.
        TestSetup.backend().ban(banned.toLong(), "2999-01-01 00:00:00")

        logInAgain("13817000013")
        val main = openMain()
        tapMineEntry(main, R.id.visitorTab)
        val visitors = started(main, VisitorActivity::class.java)
        val list = visitors.findViewById<RecyclerView>(R.id.recycler_view)
        val rows = list.adapter as VisitorAdapter
        waitUntil { rows.items.size == 2 }
        // Newest visit first: banned visited last, so it leads the list.
        assertEquals(listOf(banned, visitor), rows.items.map { it["visitUid"].asString })
        // A pull down on the list, as a person drags it, is taken by its refresh layout.
        val at = IntArray(2).also { list.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        // Ten events in all: one DOWN, eight MOVEs and one UP, 16 ms apart and each 40 px lower.
        // The UP at step 9 lands 360 px below the start point.
        for ((step, action) in (listOf(MotionEvent.ACTION_DOWN) + List(8) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP).withIndex()) {
            // Window coordinates 20 px inside the list's top-left corner, so the activity routes
            // the gesture into the list and its refresh layout.
            visitors.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, action, at[0] + 20f, at[1] + 20f + step * 40, 0))
        }
        assertTrue(visitors.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing)

        // Row 0 is the banned visitor: the tap shows the ban notice instead of opening a profile.
        tapRow(list, 0)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "该用户因违反平台相关条例，已被封禁。" }
        assertNull(shadowOf(visitors).peekNextStartedActivity())
        // Closed so the notice does not sit over the list when the second row is tapped.
        ShadowDialog.getLatestDialog().dismiss()

        tapRow(list, 1)
        // Row 1 is the ordinary visitor, whose profile shows his id.
        val profile = loaded(started(visitors, UserInfoActivity::class.java))
        assertEquals(visitor, profile.findViewById<TextView>(R.id.tv_user_id).text.toString())
    }

    @Test
    fun guardsAreListedOnBothSides() {
        val her = registered("13817000017", sex = "W", userName = "灵动小猫十七")
        val me = registered("13817000018")
        // Run while the later-registered account is signed in, so he is the one who can pay for
        // the guard below.
        topUp(30)
        // A day's guard bought for her, as the call and chat screens buy it.
        api().createGuard(JsonObject().apply {
            addProperty("guardDays", 1)
            addProperty("guardUserId", her.toInt())
            addProperty("availableDurationFlag", "1")
        }).blockingFirst()

        val main = openMain()
        tapMineEntry(main, R.id.guardText)
        val mine = started(main, GuardListActivity::class.java)
        // The default tab has no one yet; the test waits for the empty view before switching to
        // the tab of those he guards.
        waitUntil { mine.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        mine.findViewById<View>(R.id.tv_my_guard).performClick()
        val myRows = mine.findViewById<RecyclerView>(R.id.rv_guard).adapter as VisitorListAdapter
        waitUntil { myRows.items.isNotEmpty() }
        // The buyer's "my guard" tab lists her id, read from each item's userId.
        assertEquals(listOf(her), myRows.items.map { it["userId"].asString })

        // Signed in as her, the list's default tab shows who guards her, which is the buyer.
        logInAgain("13817000017")
        val hers = openMain()
        tapMineEntry(hers, R.id.guardText)
        val guardsMe = started(hers, GuardListActivity::class.java)
        val rows = guardsMe.findViewById<RecyclerView>(R.id.rv_guard).adapter as VisitorListAdapter
        waitUntil { rows.items.isNotEmpty() }
        assertEquals(listOf(me), rows.items.map { it["userId"].asString })
    }
}
