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

/** Live rooms (issue 21): the live tab, going live, hosting and watching, host and viewer in one process. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun grantAv() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /** The main screen on its live tab, the list loaded. */
    private fun liveTab(): Pair<MainActivity, RecyclerView> {
        val main = openMain()
        main.findViewById<View>(R.id.profileTab)!!.performClick()
        lateinit var list: RecyclerView
        waitUntil {
            // Frames pass, so that the tab's pager lays out and adds the list.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            val tab = main.supportFragmentManager.fragments.filterIsInstance<LiveTabFragment>().firstOrNull()
            val v = tab?.childFragmentManager?.fragments?.filterIsInstance<LiveListFragment>()?.firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recycler_view)
            if (v != null) list = v
            (v?.adapter?.itemCount ?: 0) > 0
        }
        return main to list
    }

    private fun RecyclerView.row(n: Int): View {
        assertTrue(n >= 0)
        (layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(n, 0)
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(n)!!.itemView
    }

    /** A certified, approved host who goes live from the live tab with a cover and a title; returns the host's id and its HostActivity. */
    private fun goLive(phone: String, title: String): Pair<String, HostActivity> {
        val id = registered(phone, "W", userName = "主播" + phone.takeLast(3))
        TestSetup.backend().certify(id.toLong(), "主播", "110101199001011234", true)
        TestSetup.backend().approveHost(id.toLong())
        grantAv()
        val (main, _) = liveTab()
        val badge = main.findViewById<View>(R.id.badge_image)!!
        waitUntil { badge.visibility == View.VISIBLE }
        badge.performClick()
        val settings = started(main, LiveSettingsActivity::class.java)
        val save = settings.findViewById<View>(R.id.labelFive)!!
        assertTrue(!save.isEnabled)
        pickerReady()
        settings.findViewById<View>(R.id.container)!!.performClick()
        val cover = File.createTempFile("cover", ".jpg").apply { writeBytes(ByteArray(128) { it.toByte() }) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(cover.path, "image/jpeg").apply { fileName = cover.name }))
        assertTrue(save.isEnabled)
        settings.findViewById<android.widget.EditText>(R.id.inputEdit)!!.setText(title)
        save.performClick()
        return id to started(settings, HostActivity::class.java)
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every text of the dialogs showing now. */
    private fun dialogText(): String =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }.joinToString("|")

    /** The showing dialog that holds this view. */
    private fun dialogWith(id: Int): android.app.Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * The picker keeps one static last-tap time against the fake clock, which restarts with every test; a time
     * from an earlier test would make it take this tap for a double tap.
     */
    private fun pickerReady() {
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, -1_000_000L)
    }

    /** Taps the live tab's start button once the live types have come. */
    private fun tapGoLive(main: MainActivity) {
        val badge = main.findViewById<View>(R.id.badge_image)!!
        waitUntil { badge.visibility == View.VISIBLE }
        badge.performClick()
    }

    @Test
    fun goingLiveChecksCertificationAndGradeAndAppliesToHost() {
        registered("13821000010", "W", "小红")
        tapGoLive(liveTab().first)
        waitUntil { dialogText().contains("请先在认证中心完成真人认证") }

        val man = registered("13821000011", "M", "小明")
        TestSetup.backend().certify(man.toLong(), "张三", "110101199001011234", true)
        tapGoLive(liveTab().first)
        waitUntil { dialogText().contains("财富等级达到3级才能申请开播") }

        val woman = registered("13821000012", "W", "小兰")
        TestSetup.backend().certify(woman.toLong(), "李四", "110101199001011235", true)
        val main = liveTab().first
        tapGoLive(main)
        val apply = started(main, BecomeHostApplyActivity::class.java)
        val submit = apply.findViewById<View>(R.id.actionButton)!!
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
        tapGoLive(main)
        waitUntil { ShadowToast.getTextOfLatestToast() == "申请审核中，请耐心等待" }
    }

    @Test
    fun aHostGoesLiveHostsAndClosesWhileAViewerWatchesFromTheList() {
        val (hostId, host) = goLive("13821000001", "晚安")
        val room = host.intent.getParcelableExtra<RoomInfo>("room_info")!!
        assertEquals("晚安", room.liveIntroduce)
        assertEquals(hostId, room.ownerId)
        val hostDevice = device()
        // Hosting: the mic toggle, the current live data, the beauty panel.
        val mic = host.findViewById<TextView>(R.id.tvMicToggle)!!
        val micText = mic.text.toString()
        mic.performClick()
        assertTrue(mic.text.toString() != micText)
        host.findViewById<View>(R.id.tvLiveData)!!.performClick()
        waitUntil { dialogText().contains("本次开播时长") }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        registered("13821000002", "M", "观众")
        val tab = liveTab()
        val list = tab.second
        // Page 1: the banner row first, then the rooms; the host's room among them.
        val items = (list.adapter as LiveListAdapter).data
        assertEquals(1, items[0].type)
        assertTrue(items.indexOfFirst { (it.data as? RoomInfo)?.ownerId == hostId } > 0)
        val (audience, _) = enterFromList(hostId, tab)
        val viewerDevice = device()
        // The viewer joined: the server counts one watching.
        waitUntil { roomsSeen().first { it.ownerId == hostId }.onlineNumber == 1 }

        // The host closes the room (its own session); the server lists it no more.
        use(hostDevice)
        host.findViewById<View>(R.id.ivClose)!!.performClick()
        waitUntil { dialogWith(R.id.secondText) != null }
        dialogWith(R.id.secondText)!!.findViewById<View>(R.id.secondText)!!.performClick()
        waitUntil { host.isFinishing }
        use(viewerDevice)
        audience.finish()
        assertTrue(roomsSeen().none { it.ownerId == hostId })
    }

    /** A certified, approved host live through the app's own request (the screens are covered above); returns the host's id and channel. */
    private fun liveHost(phone: String, name: String): Pair<String, RoomInfo> {
        val id = registered(phone, "W", name)
        TestSetup.backend().certify(id.toLong(), name, "110101199001011236", true)
        TestSetup.backend().approveHost(id.toLong())
        val room = com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java)
            .startLive(null, "一起聊", null, "聊天").blockingFirst().data!!.liveInfoDTO
        return id to room
    }

    /** Diamonds bought and paid (the payment provider's notice through the server's hook). */
    private fun topUp(yuan: Int) {
        val order = "T21" + System.nanoTime()
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.alipayTrade(
            com.google.gson.JsonObject().apply {
                addProperty("outTradeNo", order)
                addProperty("totalAmount", yuan.toString())
            }).blockingFirst()
        assertTrue(TestSetup.backend().markOrderPaid(order))
    }

    /** The viewer's room screen opened from the live tab's row of this host. */
    private fun enterFromList(hostId: String, tab: Pair<MainActivity, RecyclerView>? = null): Pair<AudienceActivity, AudienceLiveFragment> {
        grantAv()
        val (main, list) = tab ?: liveTab()
        val items = (list.adapter as LiveListAdapter).data
        list.row(items.indexOfFirst { (it.data as? RoomInfo)?.ownerId == hostId }).performClick()
        val audience = started(main, AudienceActivity::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        lateinit var fragment: AudienceLiveFragment
        waitUntil {
            // The page showing now (the others are created beside it but stay out of the room).
            val f = audience.supportFragmentManager.fragments.filterIsInstance<AudienceLiveFragment>()
                .firstOrNull { it.roomId == paging.PagePosition.get() && it.isResumed }
            if (f != null) fragment = f
            f != null && ChatRoomManager.listener === f && f.requireView().findViewById<TextView>(R.id.tvHostName)?.text?.isNotEmpty() == true
        }
        return audience to fragment
    }

    @Test
    fun aViewerWatchesFollowsChatsAndSendsGifts() {
        val (hostId, _) = liveHost("13821000020", "主播020")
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
        page.findViewById<View>(R.id.ivGift)!!.performClick()
        waitUntil { (dialogWith(R.id.rv_gift)?.findViewById<RecyclerView>(R.id.rv_gift)?.adapter?.itemCount ?: 0) > 0 }
        val gifts = dialogWith(R.id.rv_gift)!!.findViewById<RecyclerView>(R.id.rv_gift)!!
        val rose = gifts.row(0)
        rose.findViewById<View>(R.id.ll_layout)!!.performClick()
        rose.findViewById<View>(R.id.tv_send)!!.performClick()
        waitUntil { balance() == 50 }
        // A castle (1314) is over the balance: the recharge prompt, nothing charged.
        val castle = gifts.row(5)
        castle.findViewById<View>(R.id.ll_layout)!!.performClick()
        castle.findViewById<View>(R.id.tv_send)!!.performClick()
        waitUntil { dialogText().contains("开始充值") }
        assertEquals(50, balance())
    }

    private fun balance(): Int = com.google.gson.JsonParser.parseString(
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.getUserAccountBalance().blockingFirst().data
    ).asJsonObject["alreadyDiamondBal"].asInt

    private fun gold(): Int = com.google.gson.JsonParser.parseString(
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.getGoldInfo(com.google.gson.JsonObject()).blockingFirst().data
    ).asJsonObject.let { it["tocashGold"].asInt + it["settlingGold"].asInt }

    /** The host's room screen as LiveSettingsActivity opens it after startLive. */
    private fun hostScreen(room: RoomInfo): HostActivity {
        grantAv()
        val main = openMain()
        room.setOwnerId(com.stone.destiny.utils.UserManager.getUserInfoOrLoad()!!.id.toInt())
        HostActivity.start(main, room)
        return started(main, HostActivity::class.java)
    }

    @Test
    fun aHostClaimsTodaysTaskAndReadsTheLiveData() {
        val (hostId, room) = liveHost("13821000030", "主播030")
        // Two hours and ten minutes live in one stretch: today's task is done.
        TestSetup.backend().backdateLive(hostId.toLong(), 130)
        val host = hostScreen(room)
        val flipper = host.findViewById<android.widget.AdapterViewFlipper>(R.id.ad_flipper)!!
        waitUntil { (flipper.adapter?.count ?: 0) > 0 }
        flipper.performItemClick(flipper, 0, 0)
        waitUntil { dialogWith(R.id.tvTodayReward)?.findViewById<View>(R.id.tvTodayReward)?.isEnabled == true }
        val dialog = dialogWith(R.id.tvTodayReward)!!
        assertTrue(!dialog.findViewById<View>(R.id.tvValidDaysReward)!!.isEnabled)
        val before = gold()
        dialog.findViewById<View>(R.id.tvTodayReward)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功，获得100金币" }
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
        assertTrue(texts(today).any { it.contains("10分") })
        host.finish()
    }

    /** The seat messages of this kind sent in the room (the IM keeps them all). */
    private fun seatMessages(room: RoomInfo, cmd: String) =
        ImStore.get().roomMessages[room.chatRoomId].orEmpty().filter { (it.attachment as? SeatOperationMessage)?.cmd == cmd }

    private fun clickDialogText(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOf { find(it.window!!.decorView) }.performClick()
    }

    @Test
    fun aViewerAppliesForTheMicTheHostAgreesAndTheSeatIsBilled() {
        val (hostId, room) = liveHost("13821000040", "主播040")
        val hostToken = PreferencesStore.getString2("http_token")
        val viewerId = registered("13821000041", "M", "麦客")
        TestSetup.backend().certify(viewerId.toLong(), "王五", "110101199001011237", true)
        topUp(30)
        val (audience, viewer) = enterFromList(hostId)
        val viewerDevice = device()
        viewer.requireView().findViewById<View>(R.id.ivMic)!!.performClick()
        waitUntil { seatMessages(room, "apply").isNotEmpty() }
        assertEquals(listOf(hostId), seatMessages(room, "apply").single().toAccounts)

        // The host's device: its session and room screen; the application reaches it through the IM.
        PreferencesStore.putString("http_token", hostToken)
        com.stone.destiny.utils.UserManager.resetUserInfo()
        val host = hostScreen(room)
        waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
        ImStore.get().notify("chatroom.receive", seatMessages(room, "apply"))
        waitUntil { dialogText().contains("同意") }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.viewDot)!!.visibility)
        clickDialogText("同意")
        waitUntil { seatMessages(room, "agree").isNotEmpty() }
        assertEquals(listOf(viewerId), seatMessages(room, "agree").single().toAccounts)

        // The viewer's device: the agreement arrives, the WHEAT record seats the viewer and reports the balance.
        use(viewerDevice)
        viewer.onSeatInfoChanged(seatMessages(room, "agree").single().attachment as SeatOperationMessage)
        waitUntil { roomsSeen().first { it.ownerId == hostId }.wheatFlag }
        // Leaving the room (its close button) leaves the seat; the minute begun is billed.
        viewer.requireView().findViewById<View>(R.id.ivClose)!!.performClick()
        waitUntil { audience.isFinishing }
        waitUntil { !roomsSeen().first { it.ownerId == hostId }.wheatFlag }
        assertTrue(balance() < 300)
        host.finish()
    }

    @Test
    fun aUserWhoHasNotSpentIsNudgedTowardsALiveRoom() {
        liveHost("13821000050", "主播050")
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
    }

    /** The host's card of a user, opened from the online member list. */
    private fun memberCard(host: HostActivity, userId: String) {
        host.findViewById<View>(R.id.tvNumber)!!.performClick()
        lateinit var members: RecyclerView
        waitUntil {
            val list = dialogWith(R.id.ivMore)?.findViewById<RecyclerView>(R.id.recycler_view)
                ?: ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.refresh_layout) != null }?.findViewById(R.id.recycler_view)
            if (list != null) members = list
            (list?.adapter?.itemCount ?: 0) > 0
        }
        val data = (members.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
        val n = data.indexOfFirst { (it as model.UserInfo2).userId == userId }
        members.row(n).findViewById<View>(R.id.ivMore)!!.performClick()
        waitUntil { dialogWith(R.id.tvKickMember)?.findViewById<View>(R.id.tvKickMember)?.visibility == View.VISIBLE }
    }

    @Test
    fun theHostMutesAndKicksAViewerFromTheMemberList() {
        val (hostId, room) = liveHost("13821000060", "主播060")
        val host = hostScreen(room)
        val hostDevice = device()
        waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
        // The viewer's device enters the room (the IM's logged-in account is the viewer's from here on).
        val viewerId = registered("13821000061", "M", "围观")
        val (audience, _) = enterFromList(hostId)

        // On the host's screen, with the host's session: the member list, the viewer's card, mute.
        use(hostDevice)
        memberCard(host, viewerId)
        val card = dialogWith(R.id.tvKickMember)!!
        waitUntil { card.findViewById<TextView>(R.id.tvMuteMember)!!.text == "禁言" }
        card.findViewById<View>(R.id.tvMuteMember)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "禁言成功!" }
        assertTrue(ImStore.get().roomMembers[room.chatRoomId]!![viewerId]!!.isMuted)

        // Kick: the viewer's room hears it, says so and closes.
        memberCard(host, viewerId)
        dialogWith(R.id.tvKickMember)!!.findViewById<View>(R.id.tvKickMember)!!.performClick()
        waitUntil { audience.isFinishing }
        assertTrue(ImStore.get().roomMembers[room.chatRoomId]!![viewerId] == null)
        host.finish()
    }

    @Test
    fun aViewerSendsTheHostsWishGift() {
        val (hostId, room) = liveHost("13821000070", "主播070")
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
    }

    @Test
    fun aViewerWhoIsNotCertifiedOrCannotPayIsStoppedAtTheChatAndTheSeat() {
        val (hostId, _) = liveHost("13821000090", "主播090")
        // A woman without real-person certification: her chat message asks for it.
        val woman = registered("13821000091", "W", "小芳")
        val (_, viewer) = enterFromList(hostId)
        val page = viewer.requireView()
        page.findViewById<android.widget.EditText>(R.id.tvInput)!!.setText("你好")
        page.findViewById<View>(R.id.tvActionSend)!!.performClick()
        waitUntil { dialogText().contains("请先在认证中心完成真人认证") }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // The host agrees to her seat (the IM hands its message over); the WHEAT record is refused the same way.
        val agree = { id: String -> SeatOperationMessage("agree", id, "", app.user.GuestUserInfo.createHost(hostId, true)) }
        viewer.onSeatInfoChanged(agree(woman))
        waitUntil { dialogText().contains("请先在认证中心完成真人认证") }
        viewer.requireActivity().finish()

        // A certified man with no diamonds: the WHEAT record answers 30001037, the recharge prompt follows.
        val man = registered("13821000092", "M", "阿强")
        TestSetup.backend().certify(man.toLong(), "阿强", "110101199001011238", true)
        val (_, poor) = enterFromList(hostId)
        poor.onSeatInfoChanged(agree(man))
        waitUntil { ShadowToast.getTextOfLatestToast() == "钻石余额不足，请先充值" }
        assertTrue(roomsSeen().first { it.ownerId == hostId }.wheatFlag.not())
    }

    @Test
    fun aHostSetsUpWishGifts() {
        val (_, room) = liveHost("13821000100", "主播100")
        // A first wish to begin with (five roses), through the host's own requests.
        val live = com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java)
        live.updateWshGiftFlagRe(com.brideno.live.mvp.bean.WshGiftFlagRe("1")).blockingFirst()
        live.wishGiftAction(com.brideno.live.mvp.bean.WishActionReq(null, 5, 1, "1")).blockingFirst()
        val wishes = { live.getWishGiftList(com.brideno.live.mvp.bean.GetWishGiftListReq(room.channelId)).blockingFirst().data!!.wishGiftList }
        val host = hostScreen(room)
        val flipper = host.findViewById<android.widget.AdapterViewFlipper>(R.id.ad_flipper)!!
        waitUntil { (flipper.adapter?.count ?: 0) > 1 }
        // The wish in the banner opens the set-up panel: its current wishes, then the gift choice.
        flipper.performItemClick(flipper, 1, 1)
        val fm = host.supportFragmentManager
        fun current() = fm.fragments.filterIsInstance<com.brideno.live.ui.fragment.CurrentWishFragment>().firstOrNull()?.view
        fun choice() = fm.fragments.filterIsInstance<com.brideno.live.ui.fragment.ChannelWishFragment>().firstOrNull()?.view
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            current()?.findViewById<TextView>(R.id.status_text)?.text?.toString() == host.getString(R.string.wish_edit)
        }
        current()!!.findViewById<View>(R.id.status_text)!!.performClick()
        current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.tvAddItem)!!.performClick()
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
        waitUntil { wishes().size == 2 }
        assertEquals(listOf("玫瑰" to 5, "棒棒糖" to 200), wishes().map { it.giftName to it.giftCount })

        // Deleting: one goes; the last one must stay.
        waitUntil { current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.visibility == View.VISIBLE }
        current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.performClick()
        waitUntil { wishes().size == 1 }
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            current()!!.findViewById<View>(R.id.gift_item2)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.visibility != View.VISIBLE
        }
        current()!!.findViewById<View>(R.id.gift_item1)!!.findViewById<View>(R.id.ivGiftItemDelete)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请至少保留1个心愿" }
        assertEquals(1, wishes().size)
        host.finish()
    }

    /** One side's device: its session and its cached user (both sides run in this one process). */
    private class Device(val token: String, val user: com.stone.destiny.network.UserInfo?)

    private fun device() = Device(PreferencesStore.getString2("http_token"), com.stone.destiny.utils.UserManager.getUserInfoOrLoad())

    private fun use(d: Device) {
        PreferencesStore.putString("http_token", d.token)
        d.user?.let { com.stone.destiny.utils.UserManager.setUserInfo(it) }
    }

    /** The rooms the server lists now, as the current user. */
    private fun roomsSeen(): List<RoomInfo> =
        com.brideno.common.net.ApiClient.getInstance().createService(api.LiveListApi::class.java)
            .getLiveList(com.brideno.live.mvp.bean.LiveListReq(1, null)).blockingFirst().data!!.liveListDTOList
}
