/*
 * Robolectric tests of the host's side of live rooms, run against the backend reached through
 * TestSetup.backend(). Each test registers users by phone number, clicks through the real screens
 * and waits on dialogs, toasts or the server's room list rather than on fixed delays. State that
 * is slow to reach through the UI, such as certification or past live time, is set on the backend
 * directly. Rooms a test opens are closed in finally blocks, and a changed default time zone is
 * restored there, so later tests find neither.
 */
package com.brideno.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brideno.live.mvp.bean.RoomInfo
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.stone.destiny.activity.MainActivity
import android.view.ViewGroup
import android.widget.TextView
import app.support.PreferencesStore
import com.brideno.live.sdk.rtm.ChatRoomManager
import com.brideno.live.ui.fragment.AudienceLiveFragment
import com.brideno.live.ui.fragment.LiveListFragment
import com.brideno.live.ui.fragment.LiveTabFragment
import com.netease.nimlib.sdk.ImStore
import com.stone.destiny.network.ApiClient
import message.HostStatusMessage
import message.SeatOperationMessage
import com.brideno.live.ui.adapter.livelist.LiveListAdapter
import com.stone.destiny.activity.live.activity.AudienceActivity
import com.stone.destiny.activity.live.activity.BecomeHostApplyActivity
import org.robolectric.shadows.ShadowDialog
import com.stone.destiny.activity.live.activity.HostActivity
import com.stone.destiny.activity.live.activity.LiveSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.io.File

/** Live rooms: Going live, hosting, the host's tasks, live data and wish set-up. */
@RunWith(RobolectricTestRunner::class)
class LiveHostTest : LiveRoomTestBase() {
    @Test
    fun goingLiveChecksCertificationAndGradeAndAppliesToHost() {
        // The first user is a woman with no certification, so going live stops at the real-person
        // check.
        val red = registered("13821000010", "W", "红红")
        tapGoLive(liveTab().first)
        waitUntil { dialogText().contains("请先在认证中心完成真人认证") }
        // A passed liveness check (the certification centre's) makes her a real person, with no real name yet.
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.checkForgotPasswordBody(
            com.google.gson.JsonObject().apply { addProperty("token", TestSetup.backend().livenessToken(red.toLong())) }).blockingFirst()
        // With the liveness token accepted, the same tap now stops at the real-name check.
        tapGoLive(liveTab().first)
        waitUntil { dialogText().contains("请先在认证中心完成实名认证") }

        // A man certified with a real name passes both checks but is stopped by the wealth grade
        // of 3.
        val man = registered("13821000011", "M", "小明")
        TestSetup.backend().certify(man.toLong(), "张三", "110101199001011234", true)
        tapGoLive(liveTab().first)
        waitUntil { dialogText().contains("财富等级达到3级才能申请开播") }

        val woman = registered("13821000012", "W", "小兰")
        // A certified woman meets no grade check in this flow and reaches the host application
        // screen.
        TestSetup.backend().certify(woman.toLong(), "李四", "110101199001011235", true)
        val main = liveTab().first
        tapGoLive(main)
        val apply = started(main, BecomeHostApplyActivity::class.java)
        val submit = apply.findViewById<View>(R.id.actionButton)!!
        // pickerReady runs before the icon click that opens the media picker; the picked video is
        // then delivered by calling the picker's result listener directly.
        pickerReady()
        apply.findViewById<View>(R.id.fourthIcon)!!.performClick()
        val video = File.createTempFile("intro", ".mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(video.path, "video/mp4").apply { fileName = video.name }))
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitUntil { apply.isFinishing }
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast())
        // The application is pending now.
        ShadowToast.reset()
        // The latest toast was reset above, so the wait below passes only on the toast this tap
        // raises about the pending application.
        tapGoLive(main)
        waitUntil { ShadowToast.getTextOfLatestToast() == "申请审核中，请耐心等待" }
    }

    @Test
    fun aHostGoesLiveHostsAndClosesWhileAViewerWatchesFromTheList() {
        // goLive returns the host's id and HostActivity, whose intent carries the new RoomInfo
        // under room_info.
        val (hostId, host) = goLive("13821000001", "晚安")
        val room = host.intent.getParcelableExtra<RoomInfo>("room_info")!!
        assertEquals("晚安", room.liveIntroduce)
        assertEquals(hostId, room.ownerId)
        // The host's session is kept so use() can switch back to it before the room is closed.
        val hostDevice = device()
        // Hosting: the ranking entry, the mic toggle, the current live data, the beauty panel.
        waitUntil { host.findViewById<View>(R.id.tvPopularityList)!!.visibility == View.VISIBLE }
        val mic = host.findViewById<TextView>(R.id.tvMicToggle)!!
        val micText = mic.text.toString()
        mic.performClick()
        // Only a change of the label is checked, in either direction.
        assertTrue(mic.text.toString() != micText)
        host.findViewById<View>(R.id.tvLiveData)!!.performClick()
        waitUntil { dialogText().contains("本次开播时长") }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        host.findViewById<View>(R.id.tvBeauty)!!.performClick()
        waitUntil { dialogText().contains("美颜") }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        registered("13821000002", "M", "观众")
        val tab = liveTab()
        val list = tab.second
        // Page 1: the banner row first, then the rooms; the host's room among them.
        val items = (list.adapter as LiveListAdapter).data
        assertEquals(1, items[0].type)
        // The index must be above 0 because item 0 is the banner row.
        assertTrue(items.indexOfFirst { (it.data as? RoomInfo)?.ownerId == hostId } > 0)
        val (audience, _) = enterFromList(hostId, tab)
        val viewerDevice = device()
        // The viewer joined: the server counts one watching.
        waitUntil { roomsSeen().first { it.ownerId == hostId }.onlineNumber == 1 }

        // The host closes the room (its own session); the server lists it no more.
        use(hostDevice)
        // Closing asks for confirmation; secondText is the dialog's confirming button.
        host.findViewById<View>(R.id.ivClose)!!.performClick()
        waitUntil { dialogWith(R.id.secondText) != null }
        dialogWith(R.id.secondText)!!.findViewById<View>(R.id.secondText)!!.performClick()
        waitUntil { host.isFinishing }
        use(viewerDevice)
        audience.finish()
        assertTrue(roomsSeen().none { it.ownerId == hostId })
    }

    @Test
    fun aHostClaimsTodaysTaskAndReadsTheLiveData() {
        // The server's and the app's "today" run from local midnight: this run takes place where it is noon now,
        // so two hours ten minutes backdated stay within today at any hour of the CI's clock.
        val zone = java.util.TimeZone.getDefault()
        // Milliseconds since midnight UTC; for example, 05:00 UTC gives 18_000_000.
        val utc = System.currentTimeMillis() % 86_400_000L
        // The offset makes local time noon: at 05:00 UTC it is 43_200_000 − 18_000_000, i.e. +7 h;
        // at 20:00 UTC it is −8 h. From noon, 130 minutes back is 09:50, still today.
        java.util.TimeZone.setDefault(java.util.SimpleTimeZone((43_200_000L - utc).toInt(), "noon"))
        val (hostId, room) = liveHost("13821000030", "主播030")
        val hostDevice = device()
        // The finally block closes the room and restores the zone even when an assertion fails.
        try {
            // Two hours and ten minutes live in one stretch: today's task is done.
            TestSetup.backend().backdateLive(hostId.toLong(), 130)
            val host = hostScreen(room)
            val flipper = host.findViewById<android.widget.AdapterViewFlipper>(R.id.ad_flipper)!!
            // The flipper's adapter fills only after loading; item 0 is the one clicked to open
            // today's task dialog.
            waitUntil { (flipper.adapter?.count ?: 0) > 0 }
            flipper.performItemClick(flipper, 0, 0)
            waitUntil { dialogWith(R.id.tvTodayReward)?.findViewById<View>(R.id.tvTodayReward)?.isEnabled == true }
            val dialog = dialogWith(R.id.tvTodayReward)!!
            // Only today's reward is claimable; the valid-days reward stays disabled.
            assertTrue(!dialog.findViewById<View>(R.id.tvValidDaysReward)!!.isEnabled)
            val before = gold()
            dialog.findViewById<View>(R.id.tvTodayReward)!!.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功，获得100金币" }
            // After claiming, the button is disabled and gold grows by exactly the 100 the toast
            // names.
            assertTrue(!dialog.findViewById<View>(R.id.tvTodayReward)!!.isEnabled)
            assertEquals(before + 100, gold())

            // My live data from the mine tab.
            val main = openMain()
            main.findViewById<View>(R.id.contactsTab)!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            main.findViewById<View>(R.id.liveDataText)!!.performClick()
            val data = started(main, com.stone.destiny.activity.live.activity.MineLiveDataActivity::class.java)
            val today = data.findViewById<View>(R.id.itemView2)!!
            waitUntil { today.visibility == View.VISIBLE }
            assertTrue(texts(today).contains("今日开播时长"))
            // 130 backdated minutes are 2 h 10 min, hence the 10分 in today's duration.
            assertTrue(texts(today).any { it.contains("10分") })
            host.finish()
        } finally {
            closeRoom(hostDevice)
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aHostSetsUpWishGifts() {
        val (_, room) = liveHost("13821000100", "主播100")
        val hostDevice = device()
        try {
            // A first wish to begin with (five roses), through the host's own requests.
            val live = com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java)
            // The wish flag request and a first wish of count 5 are sent before the host screen
            // opens, so its banner already offers the wish entry.
            live.updateWshGiftFlagRe(com.brideno.live.mvp.bean.WshGiftFlagRe("1")).blockingFirst()
            live.wishGiftAction(com.brideno.live.mvp.bean.WishActionReq(null, 5, 1, "1")).blockingFirst()
            // A lambda, so each call fetches the server's current list for this channel.
            val wishes = { live.getWishGiftList(com.brideno.live.mvp.bean.GetWishGiftListReq(room.channelId)).blockingFirst().data!!.wishGiftList }
            val host = hostScreen(room)
            val flipper = host.findViewById<android.widget.AdapterViewFlipper>(R.id.ad_flipper)!!
            // More than one banner item is needed because item 1 is the wish entry.
            waitUntil { (flipper.adapter?.count ?: 0) > 1 }
            // The wish in the banner opens the set-up panel: its current wishes, then the gift choice.
            flipper.performItemClick(flipper, 1, 1)
            val fm = host.supportFragmentManager
            // The fragments are looked up on each call because the panel's pages are attached only
            // after the click.
            fun current() = fm.fragments.filterIsInstance<com.brideno.live.ui.fragment.CurrentWishFragment>().firstOrNull()?.view
            fun choice() = fm.fragments.filterIsInstance<com.brideno.live.ui.fragment.ChannelWishFragment>().firstOrNull()?.view
            // Each poll advances the main looper 20 ms so fragment transactions and layout can
            // run.
            waitUntil {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                current()?.findViewById<TextView>(R.id.status_text)?.text?.toString() == host.getString(R.string.wish_edit)
            }
            // Edit mode first; then the add slot of the second item opens the gift choice.
            current()!!.findViewById<View>(R.id.status_text)!!.performClick()
            current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.tvAddItem)!!.performClick()
            // gifts is set inside the wait because the choice list exists only once its page is
            // attached; more than one row is needed since row 1 is picked.
            lateinit var gifts: RecyclerView
            waitUntil {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                val list = choice()?.findViewById<RecyclerView>(R.id.gift_list)
                if (list != null) gifts = list
                (list?.adapter?.itemCount ?: 0) > 1
            }
            // The lollipop, the 200 preset, send.
            gifts.row(1).performClick()
            choice()!!.findViewById<View>(R.id.option200)!!.performClick()
            choice()!!.findViewById<View>(R.id.title_text)!!.performClick()
            // Sending adds the second wish on the server, next to the five roses.
            waitUntil { wishes().size == 2 }
            assertEquals(listOf("玫瑰" to 5, "棒棒糖" to 200), wishes().map { it.giftName to it.giftCount })

            // Deleting: one goes; the last one must stay.
            waitUntil { current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.visibility == View.VISIBLE }
            current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.performClick()
            waitUntil { wishes().size == 1 }
            // With one wish left, the second slot's delete icon must hide before the first wish's
            // delete is tried.
            waitUntil {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.visibility != View.VISIBLE
            }
            current()!!.findViewById<View>(R.id.gift_item1)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.performClick()
            // Deleting the last wish is refused with this toast, and the server keeps it.
            waitUntil { ShadowToast.getTextOfLatestToast() == "请至少保留1个心愿" }
            assertEquals(1, wishes().size)
            host.finish()
        } finally {
            closeRoom(hostDevice)
        }
    }
}
