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

/** Live rooms (issue 21): Mic seats and moderation between a host and viewers. */
@RunWith(RobolectricTestRunner::class)
class LiveSeatTest : LiveRoomTestBase() {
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
    fun aViewerWhoIsNotCertifiedOrCannotPayIsStoppedAtTheChatAndTheSeat() {
        val (hostId, _) = liveHost("13821000090", "主播090")
        // A woman without real-person certification: her chat message asks for it.
        val woman = registered("13821000091", "W", "芳芳")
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
}
