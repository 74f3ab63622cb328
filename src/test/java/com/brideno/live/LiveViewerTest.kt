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
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil
import java.io.File

/** Live rooms: Watching: chat, follows, gifts, wish gifts, rooms by channel and the not-consumed nudge. */
@RunWith(RobolectricTestRunner::class)
class LiveViewerTest : LiveRoomTestBase() {
    @Test
    fun aViewerWatchesFollowsChatsSendsGiftsAndSeesTheHostLeave() {
        val (hostId, room) = liveHost("13821000020", "主播020")
        val hostDevice = device()
        try {
            registered("13821000021", "M", "看客")
            topUp(6)
            val (_, fragment) = enterFromList(hostId)
            val page = fragment.requireView()
            // Following the host.
            val follow = page.findViewById<View>(R.id.tvFlowHost)!!
            waitUntil { follow.visibility == View.VISIBLE }
            follow.performClick()
            waitUntil { follow.visibility == View.GONE }

            // Room chat: empty text is not sent, 50 characters at most, a message reaches the room.
            val input = page.findViewById<android.widget.EditText>(R.id.tvInput)!!
            val send = page.findViewById<View>(R.id.tvActionSend)!!
            input.setText("   ")
            send.performClick()
            input.setText("字".repeat(60))
            assertEquals(50, input.text.length)
            waitUntil { ShadowToast.getTextOfLatestToast() == "最多只能输入50个字" }
            input.setText("主播好")
            send.performClick()
            waitUntil { input.text.isEmpty() }
            val sent = ImStore.get().roomMessages[ChatRoomManager.roomInfo!!.roomId]!!.mapNotNull { it.attachment as? HostStatusMessage }
            assertEquals(listOf("主播好"), sent.map { it.message })

            // Gifts: the panel opens after the balance is read; a rose (10) is sent and the server charges it.
            val gifts = giftPanel(page).findViewById<RecyclerView>(R.id.rv_gift)!!
            val rose = gifts.row(0)
            rose.findViewById<View>(R.id.ll_layout)!!.performClick()
            rose.findViewById<View>(R.id.tv_send)!!.performClick()
            waitUntil { balance() == 50 }
            // The room's ranking page: the rose's sender with its 10 diamonds.
            val ranking = page.findViewById<View>(R.id.tvPopularityList)!!
            waitUntil { ranking.visibility == View.VISIBLE }
            ranking.performClick()
            var url: String? = null
            waitUntil { url = ShadowDialog.getLatestDialog()?.findViewById<android.webkit.WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadedUrl }; url != null }
            assertTrue(java.net.URL(url).readText().contains("看客 10钻石"))
            ShadowDialog.getLatestDialog().dismiss()
            // A castle (1314) is over the balance: the recharge prompt, nothing charged.
            val castle = gifts.row(5)
            castle.findViewById<View>(R.id.ll_layout)!!.performClick()
            castle.findViewById<View>(R.id.tv_send)!!.performClick()
            waitUntil { dialogText().contains("开始充值") }
            assertEquals(50, balance())

            // The host's device leaves the media channel (played through the Agora stand-in): the room has ended.
            io.agora.rtc2.RtcEngine.remoteUser(room.channelId, hostId.toInt(), true)
            io.agora.rtc2.RtcEngine.remoteUser(room.channelId, hostId.toInt(), false)
            waitUntil { ShadowToast.getTextOfLatestToast() == "直播已结束，去看看下一场直播吧" }
        } finally {
            closeRoom(hostDevice)
        }
    }

    @Test
    fun aComboTheServerRefusesIsRefunded() {
        val (hostId, _) = liveHost("13821000090", "主播090")
        val hostDevice = device()
        try {
            val viewerId = registered("13821000091", "M", "连击人")
            val viewer = device()
            topUp(6)
            val (_, fragment) = enterFromList(hostId)
            val panel = giftPanel(fragment.requireView())
            panel.findViewById<RecyclerView>(R.id.rv_gift)!!.row(0).findViewById<View>(R.id.ll_layout)!!.performClick()
            // The selection redraws the row (a new row view once its change animation ends); the person taps send on what shows.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            val rose = panel.findViewById<RecyclerView>(R.id.rv_gift)!!.row(0)
            rose.findViewById<View>(R.id.tv_send)!!.performClick()
            val shown = panel.findViewById<TextView>(R.id.tv_diamond)!!
            waitUntil { shown.text.toString() == "50" }
            val combo = rose.findViewById<ViewGroup>(R.id.gift_root)!!.let { root -> (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<com.brideno.live.views.ComboViewGroup>().single() }
            // The host blocks the viewer before the combo settles: the server will refuse it.
            use(hostDevice)
            ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
                .blackUser(com.google.gson.JsonObject().apply { addProperty("blackUserId", viewerId) }).blockingFirst()
            use(viewer)
            // A combo tap deducts the rose up front.
            combo.performClick()
            assertEquals("40", shown.text.toString())
            assertEquals("40", com.brideno.live.services.DiamondServiceFacade.getBalance())
            // 5 s without a tap settle the combo; the server refuses it and the 10 come back.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
            waitUntil { ShadowToast.getTextOfLatestToast() == "你们之间存在拉黑关系" }
            waitUntil { com.brideno.live.services.DiamondServiceFacade.getBalance() == "50" }
            assertEquals(50, balance())
        } finally {
            closeRoom(hostDevice)
        }
    }

    @Test
    fun specialPriceGiftsGoAsFarAsTheCouponsHeld() {
        val (hostId, _) = liveHost("13821000093", "主播093")
        val hostDevice = device()
        try {
            registered("13821000094", "W", "券主")
            topUp(6)
            // Ten rose coupons bought (CouponActivity's order): the panel's special tab lists the rose at half price (5).
            val order = "c-" + System.nanoTime()
            ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.alipayTrade(com.google.gson.JsonObject().apply {
                addProperty("outTradeNo", order); addProperty("totalAmount", "6.6"); addProperty("goods", "rose")
            }).blockingFirst()
            assertTrue(TestSetup.backend().markOrderPaid(order))
            val (_, fragment) = enterFromList(hostId)
            fragment.requireView().findViewById<View>(R.id.ivGift)!!.performClick()
            waitUntil { dialogWith(R.id.tl_title)?.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_title)?.tabCount == 3 }
            val panel = dialogWith(R.id.rv_gift)!!
            val gifts = panel.findViewById<RecyclerView>(R.id.rv_gift)!!
            panel.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_title)!!.getTabAt(1)!!.select()
            waitUntil { (gifts.adapter as com.stone.destiny.adapter.GiftAdapter).getData().size == 1 }
            gifts.row(0).findViewById<View>(R.id.ll_layout)!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            val rose = gifts.row(0)
            val before = balance()
            rose.findViewById<View>(R.id.tv_send)!!.performClick()
            val shown = panel.findViewById<TextView>(R.id.tv_diamond)!!
            waitUntil { shown.text.toString() == "${before - 5}" }
            // A combo tap within the coupons held is sent; 666 at once is more than the coupons left.
            val combo = rose.findViewById<ViewGroup>(R.id.gift_root)!!.let { root -> (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<com.brideno.live.views.ComboViewGroup>().single() }
            combo.performClick()
            assertEquals("${before - 10}", shown.text.toString())
            panel.findViewById<View>(R.id.iv_six)!!.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "您暂无特价券可用!" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
            waitUntil { balance() == before - 10 }
            // The server charged the coupon's price and used up two coupons.
            val cards = com.google.gson.JsonParser.parseString(ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
                .getUserCard().blockingFirst().data).asJsonObject["cardRollMapList"].asJsonArray
            assertEquals(8, cards.first { it.asJsonObject["giftEnglishName"].asString == "rose" }.asJsonObject["cardCount"].asInt)
            // The exclusive tab lists the whole catalogue.
            panel.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_title)!!.getTabAt(2)!!.select()
            waitUntil { (gifts.adapter as com.stone.destiny.adapter.GiftAdapter).getData().size > 1 }
        } finally {
            closeRoom(hostDevice)
        }
    }

    @Test
    fun aViewerSendsTheHostsWishGift() {
        val (hostId, room) = liveHost("13821000070", "主播070")
        val hostDevice = device()
        try {
            // The host's wish: five roses (set through the host's own requests; the set-up screens are the host's).
            val live = com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java)
            live.updateWshGiftFlagRe(com.brideno.live.mvp.bean.WshGiftFlagRe("1")).blockingFirst()
            live.wishGiftAction(com.brideno.live.mvp.bean.WishActionReq(null, 5, 1, "1")).blockingFirst()
            registered("13821000071", "M", "送花人")
            topUp(6)
            val (_, fragment) = enterFromList(hostId)
            // The wish banner shows the rose; a tap opens the wish panel, whose item sends one.
            val flipper = fragment.requireView().findViewById<android.widget.AdapterViewFlipper>(R.id.ad_flipper)!!
            waitUntil { (flipper.adapter?.count ?: 0) > 0 }
            flipper.performItemClick(flipper, 0, 0)
            waitUntil { dialogWith(R.id.wishTitleText)?.findViewById<View>(R.id.giftItemOne)?.visibility == View.VISIBLE }
            dialogWith(R.id.wishTitleText)!!.findViewById<View>(R.id.wishTitleText)!!.performClick()
            waitUntil { balance() == 50 }
            val wish = live.getWishGiftList(com.brideno.live.mvp.bean.GetWishGiftListReq(room.channelId)).blockingFirst().data!!.wishGiftList.single()
            assertEquals(1, wish.finishGiftCount)
        } finally {
            closeRoom(hostDevice)
        }
    }

    @Test
    fun aRoomOpensByChannelAndAClosedRoomIsRefusedFromTheList() {
        val (hostId, room) = liveHost("13821000080", "主播080")
        val hostToken = PreferencesStore.getString2("http_token")
        registered("13821000081", "M", "路过")
        grantAv()
        val (main, list) = liveTab()
        // The home feed's live badge and a profile's jump go through RequestProxy with the channel.
        com.stone.destiny.activity.live.activity.RequestProxy.start(main, room.channelId)
        val proxy = started(main, com.stone.destiny.activity.live.activity.RequestProxy::class.java)
        val audience = started(proxy, AudienceActivity::class.java)
        audience.finish()

        // The host closes; the viewer's list still shows the room until it refreshes.
        val viewerToken = PreferencesStore.getString2("http_token")
        PreferencesStore.putString("http_token", hostToken)
        com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java).closeLive().blockingFirst()
        PreferencesStore.putString("http_token", viewerToken)
        val items = (list.adapter as LiveListAdapter).data
        list.row(items.indexOfFirst { (it.data as? RoomInfo)?.ownerId == hostId }).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该直播间已关闭" }
        assertEquals(null, shadowOf(main).nextStartedActivity)
        // The list refreshes itself, without the closed room.
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            (list.adapter as LiveListAdapter).data.none { (it.data as? RoomInfo)?.ownerId == hostId }
        }
    }

    @Test
    fun aUserWhoHasNotSpentIsNudgedTowardsALiveRoom() {
        liveHost("13821000050", "主播050")
        val hostDevice = device()
        try {
            registered("13821000051", "M", "路人")
            val main = openMain()
            // A minute on the main screen: the nudge request, and the server posts the "开播通知" notice.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
            val api = ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
            var notice: com.google.gson.JsonObject? = null
            waitUntil {
                val page = com.google.gson.JsonParser.parseString(api.querySystemMessage(com.google.gson.JsonObject()).blockingFirst().data).asJsonObject
                notice = page["systemMessageList"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["messageTitle"].asString == "开播通知" }
                notice != null
            }
            // The IM pushes it as a SYSTEM notice; MessageService hands it to its converter (the service itself needs
            // a ringtone, which Robolectric has none of), here with the main screen on top.
            com.stone.destiny.service.convert.MessageHandler()
                .onMessage(com.stone.destiny.utils.EventHub.SystemMessageType2.SYSTEM, notice.toString())
            waitUntil { dialogText().contains("正在直播") }
            dialogWith(R.id.levelText)!!.findViewById<View>(R.id.levelText)!!.performClick()
            started(main, AudienceActivity::class.java)
        } finally {
            closeRoom(hostDevice)
        }
    }
}
