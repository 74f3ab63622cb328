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

/** Live rooms: the steps the live-room tests share; host and viewer are two devices in one process. */
abstract class LiveRoomTestBase {

    protected fun <T : Activity> started(from: Activity, type: Class<T>): T {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    protected fun grantAv() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /** The main screen on its live tab, the list loaded. */
    protected fun liveTab(): Pair<MainActivity, RecyclerView> {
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

    protected fun RecyclerView.row(n: Int): View {
        assertTrue(n >= 0)
        (layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(n, 0)
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(n)!!.itemView
    }

    /** A certified, approved host who goes live from the live tab with a cover and a title; returns the host's id and its HostActivity. */
    protected fun goLive(phone: String, title: String): Pair<String, HostActivity> {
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

    protected fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every text of the dialogs showing now. */
    protected fun dialogText(): String =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }.joinToString("|")

    /** The room page's gift panel, once its gifts have come (the list's count includes its load-more footer). */
    protected fun giftPanel(page: View): android.app.Dialog {
        page.findViewById<View>(R.id.ivGift)!!.performClick()
        waitUntil { (dialogWith(R.id.rv_gift)?.findViewById<RecyclerView>(R.id.rv_gift)?.adapter as? com.stone.destiny.adapter.GiftAdapter)?.getData()?.isNotEmpty() == true }
        return dialogWith(R.id.rv_gift)!!
    }

    /** The showing dialog that holds this view. */
    protected fun dialogWith(id: Int): android.app.Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * The picker keeps one static last-tap time against the fake clock, which restarts with every test; a time
     * from an earlier test would make it take this tap for a double tap.
     */
    protected fun pickerReady() {
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, -1_000_000L)
    }

    /** Taps the live tab's start button once the live types have come. */
    protected fun tapGoLive(main: MainActivity) {
        val badge = main.findViewById<View>(R.id.badge_image)!!
        waitUntil { badge.visibility == View.VISIBLE }
        badge.performClick()
    }

    /** A certified, approved host live through the app's own request (the screens are covered above); returns the host's id and channel. */
    protected fun liveHost(phone: String, name: String): Pair<String, RoomInfo> {
        val id = registered(phone, "W", name)
        TestSetup.backend().certify(id.toLong(), name, "110101199001011236", true)
        TestSetup.backend().approveHost(id.toLong())
        val room = com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java)
            .startLive(null, "一起聊", null, "聊天").blockingFirst().data!!.liveInfoDTO
        return id to room
    }

    /** The viewer's room screen opened from the live tab's row of this host. */
    protected fun enterFromList(hostId: String, tab: Pair<MainActivity, RecyclerView>? = null): Pair<AudienceActivity, AudienceLiveFragment> {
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

    protected fun balance(): Int = com.google.gson.JsonParser.parseString(
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.getUserAccountBalance().blockingFirst().data
    ).asJsonObject["alreadyDiamondBal"].asInt

    protected fun gold(): Int = com.google.gson.JsonParser.parseString(
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.getGoldInfo(com.google.gson.JsonObject()).blockingFirst().data
    ).asJsonObject.let { it["tocashGold"].asInt + it["settlingGold"].asInt }

    /** The host's room screen as LiveSettingsActivity opens it after startLive. */
    protected fun hostScreen(room: RoomInfo): HostActivity {
        grantAv()
        val main = openMain()
        room.setOwnerId(com.stone.destiny.utils.UserManager.getUserInfoOrLoad()!!.id.toInt())
        HostActivity.start(main, room)
        return started(main, HostActivity::class.java)
    }

    /** The seat messages of this kind sent in the room (the IM keeps them all). */
    protected fun seatMessages(room: RoomInfo, cmd: String) =
        ImStore.get().roomMessages[room.chatRoomId].orEmpty().filter { (it.attachment as? SeatOperationMessage)?.cmd == cmd }

    /** The IM server's notices of this kind in the room (the viewer's device hears them; in this one process a test hands them over). */
    protected fun notices(room: RoomInfo, type: com.netease.nimlib.sdk.msg.constant.NotificationType) =
        ImStore.get().roomMessages[room.chatRoomId].orEmpty().filter { (it.attachment as? com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment)?.type == type }

    protected fun clickDialogText(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOf { find(it.window!!.decorView) }.performClick()
    }

    /** The host's card of a user, opened from the online member list. */
    protected fun memberCard(host: HostActivity, userId: String) {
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

    /** One side's device: its session and its cached user (both sides run in this one process). */
    protected class Device(val token: String, val user: com.stone.destiny.network.UserInfo?)

    protected fun device() = Device(PreferencesStore.getString2("http_token"), com.stone.destiny.utils.UserManager.getUserInfoOrLoad())

    protected fun use(d: Device) {
        PreferencesStore.putString("http_token", d.token)
        d.user?.let { com.stone.destiny.utils.UserManager.setUserInfo(it) }
    }

    /** The host's room closed on the server (app/live/closeLive with the host's session), so no host stays live. */
    protected fun closeRoom(host: Device) {
        val current = device()
        use(host)
        com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java).closeLive().blockingFirst()
        use(current)
    }

    /** The rooms the server lists now, as the current user. */
    protected fun roomsSeen(): List<RoomInfo> =
        com.brideno.common.net.ApiClient.getInstance().createService(api.LiveListApi::class.java)
            .getLiveList(com.brideno.live.mvp.bean.LiveListReq(1, null)).blockingFirst().data!!.liveListDTOList
}
