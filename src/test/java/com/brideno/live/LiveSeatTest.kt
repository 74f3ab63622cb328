/*
 * Tests mic seats and host moderation in a live room, with host and viewer as two sides in one
 * process. A side is switched by restoring its session token and cached user (device and use)
 * before acting as it. IM traffic between the sides is handed over by hand, either by replaying
 * recorded room messages through ImStore.notify or by calling the viewer's onSeatInfoChanged. Seat
 * state is checked on the server's room list (wheatFlag), not on screens. Each test closes the
 * host's room in finally with the host's saved Device, so no room stays live for the next test.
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
import com.netease.nimlib.sdk.msg.constant.NotificationType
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

/** Live rooms: Mic seats and moderation between a host and viewers. */
@RunWith(RobolectricTestRunner::class)
class LiveSeatTest : LiveRoomTestBase() {
    /**
     * A viewer applies, the host agrees, the viewer is seated, then leaves and is billed.
     */
    @Test
    fun aViewerAppliesForTheMicTheHostAgreesAndTheSeatIsBilled() {
        val (hostId, room) = liveHost("13821000040", "主播040")
        // Read while the host's session is still current; it is written back below when the test
        // acts as the host again.
        val hostToken = PreferencesStore.getString2("http_token")
        // Taken before the try, so the finally block can always close the room with the host's
        // session.
        val hostDevice = device()
        try {
            val viewerId = registered("13821000041", "M", "麦客")
            TestSetup.backend().certify(viewerId.toLong(), "王五", "110101199001011237", true)
            topUp(30)
            val (audience, viewer) = enterFromList(hostId)
            val viewerDevice = device()
            // The mic button sends an "apply" seat message into the room, where ImStore records
            // it.
            viewer.requireView().findViewById<View>(R.id.ivMic)!!.performClick()
            waitUntil { seatMessages(room, "apply").isNotEmpty() }
            // single() also proves that exactly one application was sent, addressed only to the
            // host.
            assertEquals(listOf(hostId), seatMessages(room, "apply").single().toAccounts)

            // The host's device: its session and room screen; the application reaches it through the IM.
            PreferencesStore.putString("http_token", hostToken)
            // hostScreen sets the room's owner from getUserInfoOrLoad, so the viewer's cached user
            // must go first or the owner would be the viewer.
            com.stone.destiny.utils.UserManager.resetUserInfo()
            val host = hostScreen(room)
            // Until the host page is the chat room listener, a replayed message would not reach
            // it.
            waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
            // Replays the recorded application to the host's page, standing in for IM delivery.
            ImStore.get().notify("chatroom.receive", seatMessages(room, "apply"))
            waitUntil { dialogText().contains("同意") }
            // The host's dot shows that an application is pending.
            assertEquals(View.VISIBLE, host.findViewById<View>(R.id.viewDot)!!.visibility)
            clickDialogText("同意")
            waitUntil { seatMessages(room, "agree").isNotEmpty() }
            assertEquals(listOf(viewerId), seatMessages(room, "agree").single().toAccounts)

            // The viewer's device: the agreement arrives, the WHEAT record seats the viewer and reports the balance.
            use(viewerDevice)
            // Hands the host's agreement straight to the viewer's page, which should then create
            // the seat record on the server.
            viewer.onSeatInfoChanged(seatMessages(room, "agree").single().attachment as SeatOperationMessage)
            waitUntil { roomsSeen().first { it.ownerId == hostId }.wheatFlag }
            // Leaving the room (its close button) leaves the seat; the minute begun is billed.
            viewer.requireView().findViewById<View>(R.id.ivClose)!!.performClick()
            waitUntil { audience.isFinishing }
            // Closing the room screen must also release the seat on the server.
            waitUntil { !roomsSeen().first { it.ownerId == hostId }.wheatFlag }
            // The balance must have dropped from the top-up, which the test takes as the billed
            // minute.
            assertTrue(balance() < 300)
            host.finish()
        } finally {
            closeRoom(hostDevice)
        }
    }

    /**
     * The host invites the viewer twice, forces the viewer down, and then hits the four-seat
     * limit.
     */
    @Test
    fun theHostInvitesAndForcesDownAViewerWhoMutesItselfAndSeatsStopAtFour() {
        val (hostId, room) = liveHost("13821000120", "主播120")
        val hostToken = PreferencesStore.getString2("http_token")
        val viewerId = registered("13821000121", "M", "连麦")
        TestSetup.backend().certify(viewerId.toLong(), "赵六", "110101199001011239", true)
        topUp(30)
        val (audience, viewer) = enterFromList(hostId)
        val viewerDevice = device()
        PreferencesStore.putString("http_token", hostToken)
        com.stone.destiny.utils.UserManager.resetUserInfo()
        val host = hostScreen(room)
        // Captured after hostScreen, so it holds the host's token and the freshly loaded host
        // user.
        val hostDevice = device()
        try {
            waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
            val hostPage = ChatRoomManager.listener as com.brideno.live.ui.fragment.HostFragment
            // seatMessages keeps every message of that kind, so last() is the newest one, and it
            // must be addressed to the viewer alone.
            fun toViewer(cmd: String) = seatMessages(room, cmd).last().also { assertEquals(listOf(viewerId), it.toAccounts) }.attachment as SeatOperationMessage
            // Finds the invitation dialog by its text, because other dialogs may be showing.
            fun inviteDialog() = ShadowDialog.getShownDialogs().last { d -> d.isShowing && texts(d.window!!.decorView).any { "邀请你上麦" in it } }

            // The host invites from the viewer's card; the viewer refuses, and the host hears it.
            memberCard(host, viewerId)
            dialogWith(R.id.tvInviteSeat)!!.findViewById<View>(R.id.tvInviteSeat)!!.performClick()
            waitUntil { seatMessages(room, "invite").isNotEmpty() }
            waitUntil { ShadowToast.getTextOfLatestToast() == "邀请上麦已发送！" }
            use(viewerDevice)
            viewer.onSeatInfoChanged(toViewer("invite"))
            waitUntil { inviteDialog().findViewById<View>(R.id.thirdText) != null }
            // thirdText is the button the test uses to refuse, which sends "refuse" to the host.
            inviteDialog().findViewById<View>(R.id.thirdText)!!.performClick()
            use(hostDevice)
            ImStore.get().notify("chatroom.receive", seatMessages(room, "refuse"))
            waitUntil { ShadowToast.getTextOfLatestToast() == "该用户拒绝了您" }

            // Invited again, the viewer accepts: the host confirms, the WHEAT record seats the viewer.
            use(viewerDevice)
            // The second invitation is now the last "invite" message, so toViewer picks it rather
            // than the refused one.
            viewer.onSeatInfoChanged(toViewer("invite"))
            waitUntil { ShadowDialog.getShownDialogs().any { d -> d.isShowing && texts(d.window!!.decorView).any { "邀请你上麦" in it } } }
            inviteDialog().findViewById<View>(R.id.firstText)!!.performClick()
            use(hostDevice)
            ImStore.get().notify("chatroom.receive", seatMessages(room, "agree"))
            // After the viewer's agreement, the host answers with "confirm", which seats the
            // viewer on receipt.
            waitUntil { seatMessages(room, "confirm").isNotEmpty() }
            use(viewerDevice)
            viewer.onSeatInfoChanged(toViewer("confirm"))
            waitUntil { roomsSeen().first { it.ownerId == hostId }.wheatFlag }

            // The viewer's own seat: the mic mutes and opens again.
            val seats = viewer.requireView().findViewById<RecyclerView>(R.id.rvMicSeat)!!
            // Returns a user's seat view: it waits until the seat adapter holds the user, then
            // measures and lays out the list at 1000 by 1000 so a view holder exists for it.
            fun seat(list: RecyclerView, id: String): View {
                waitUntil { (list.adapter as com.brideno.live.ui.adapter.seat.SeatAdapter).data.any { it.userId == id } }
                val n = (list.adapter as com.brideno.live.ui.adapter.seat.SeatAdapter).data.indexOfFirst { it.userId == id }
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1000, 1000)
                return list.findViewHolderForAdapterPosition(n)!!.itemView
            }
            val mute = seat(seats, viewerId).findViewById<android.widget.CheckedTextView>(R.id.seatMuteMic)!!
            val open = mute.isChecked
            mute.performClick()
            // Two taps must flip the mute state and then bring it back.
            assertEquals(!open, mute.isChecked)
            mute.performClick()
            assertEquals(open, mute.isChecked)

            // The host (whose engine reports the viewer in the channel) forces the viewer down.
            use(hostDevice)
            // Simulates the host's engine reporting the viewer in the channel, so the viewer
            // appears in the host's seat list.
            hostPage.onUserJoined(viewerId.toInt(), 0)
            // The down button sends "forced_down_seat" to the viewer.
            seat(host.findViewById<RecyclerView>(R.id.rvMicSeat)!!, viewerId).findViewById<View>(R.id.seatDownMic)!!.performClick()
            use(viewerDevice)
            viewer.onSeatInfoChanged(toViewer("forced_down_seat"))
            waitUntil { ShadowToast.getTextOfLatestToast() == "您已下麦" }
            waitUntil { !roomsSeen().first { it.ownerId == hostId }.wheatFlag }

            // Four seats taken: an application is answered with seat_full, agreeing says so, refusing reaches the viewer.
            use(hostDevice)
            val hostSeats = host.findViewById<RecyclerView>(R.id.rvMicSeat)!!
            var uid = 1
            // Fake users join with ids 1, 2, 3 and so on until four seats show; for example, one
            // seat held means ids 1, 2 and 3 join.
            while (hostSeats.adapter!!.itemCount < 4) hostPage.onUserJoined(uid++, 0)
            use(viewerDevice)
            viewer.requireView().findViewById<View>(R.id.ivMic)!!.performClick()
            waitUntil { seatMessages(room, "apply").isNotEmpty() }
            use(hostDevice)
            // With four seats taken, the host's page answers the application with "seat_full"
            // rather than letting it wait.
            ImStore.get().notify("chatroom.receive", seatMessages(room, "apply"))
            waitUntil { seatMessages(room, "seat_full").isNotEmpty() }
            use(viewerDevice)
            viewer.onSeatInfoChanged(toViewer("seat_full"))
            waitUntil { ShadowToast.getTextOfLatestToast() == "麦位已满" }
            use(hostDevice)
            // The pending application's agree button is still showing; agreeing now must only
            // report that the seats are full.
            clickDialogText("同意")
            waitUntil { ShadowToast.getTextOfLatestToast() == "连麦已满" }
            // Opens the host's list of applicants, which still holds the viewer.
            host.findViewById<View>(R.id.ivMic)!!.performClick()
            lateinit var applicants: RecyclerView
            waitUntil {
                val list = ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && d.findViewById<View>(R.id.recyclerView) != null }?.findViewById<RecyclerView>(R.id.recyclerView)
                if (list != null) applicants = list
                (list?.adapter?.itemCount ?: 0) > 0
            }
            // tv_number on the first row refuses that applicant.
            applicants.row(0).findViewById<View>(R.id.tv_number)!!.performClick()
            // Filtering by recipient separates this refusal from the viewer's earlier refusal,
            // which went to the host.
            waitUntil { seatMessages(room, "refuse").any { it.toAccounts == listOf(viewerId) } }
            use(viewerDevice)
            viewer.onSeatInfoChanged(toViewer("refuse"))
            waitUntil { ShadowToast.getTextOfLatestToast() == "主播拒绝了你的上麦申请" }
            audience.finish()
            host.finish()
        } finally {
            closeRoom(hostDevice)
        }
    }

    /**
     * An uncertified viewer is stopped at chat and at the seat, and a certified viewer with no
     * diamonds is stopped at the seat.
     */
    @Test
    fun aViewerWhoIsNotCertifiedOrCannotPayIsStoppedAtTheChatAndTheSeat() {
        // Only the host's id is needed; the room messages are built by hand here.
        val (hostId, _) = liveHost("13821000090", "主播090")
        val hostDevice = device()
        try {
            // A woman without real-person certification: her chat message asks for it.
            val woman = registered("13821000091", "W", "芳芳")
            val (_, viewer) = enterFromList(hostId)
            val page = viewer.requireView()
            page.findViewById<android.widget.EditText>(R.id.tvInput)!!.setText("你好")
            page.findViewById<View>(R.id.tvActionSend)!!.performClick()
            waitUntil { dialogText().contains("请先在认证中心完成真人认证") }
            // Dismissing clears the first prompt, so the next wait must see a new dialog.
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            // The host agrees to her seat (the IM hands its message over); the WHEAT record is refused the same way.
            val agree = { id: String -> SeatOperationMessage("agree", id, "", app.user.GuestUserInfo.createHost(hostId, true)) }
            // The agreement is built locally and handed straight over; no host page is involved.
            viewer.onSeatInfoChanged(agree(woman))
            waitUntil { dialogText().contains("请先在认证中心完成真人认证") }
            // The room screen closes before the next user enters from the list.
            viewer.requireActivity().finish()

            // A certified man with no diamonds: the WHEAT record answers 30001037, the recharge prompt follows.
            val man = registered("13821000092", "M", "阿强")
            // Certified but never topped up, so the seat record should fail on the balance.
            TestSetup.backend().certify(man.toLong(), "阿强", "110101199001011238", true)
            val (_, poor) = enterFromList(hostId)
            poor.onSeatInfoChanged(agree(man))
            waitUntil { ShadowToast.getTextOfLatestToast() == "钻石余额不足，请先充值" }
            // The refused seat must leave no seat on the server.
            assertTrue(roomsSeen().first { it.ownerId == hostId }.wheatFlag.not())
        } finally {
            closeRoom(hostDevice)
        }
    }

    /**
     * The host mutes, unmutes and kicks a viewer, and the viewer's room reacts to each.
     */
    @Test
    fun theHostMutesAndKicksAViewerFromTheMemberList() {
        val (hostId, room) = liveHost("13821000060", "主播060")
        // Opened right after liveHost, while the host's session and user are still current.
        val host = hostScreen(room)
        val hostDevice = device()
        try {
            waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
            // The viewer's device enters the room (the IM's logged-in account is the viewer's from here on).
            val viewerId = registered("13821000061", "M", "围观")
            val (audience, viewer) = enterFromList(hostId)
            val viewerDevice = device()

            // On the host's screen, with the host's session: the member list, the viewer's card, mute.
            use(hostDevice)
            memberCard(host, viewerId)
            val card = dialogWith(R.id.tvKickMember)!!
            // Waits for the card's mute label to load before tapping it, so the tap mutes rather
            // than unmutes.
            waitUntil { card.findViewById<TextView>(R.id.tvMuteMember)!!.text == "禁言" }
            card.findViewById<View>(R.id.tvMuteMember)!!.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "禁言成功!" }
            // The mute must reach the IM's member record for the viewer.
            assertTrue(ImStore.get().roomMembers[room.chatRoomId]!![viewerId]!!.isMuted)
            // The viewer's room hears the IM's notice: the muted sign shows, a chat line does not reach the room, gifts are refused.
            val page = viewer.requireView()
            use(viewerDevice)
            // Replays the IM's mute notice to the viewer's page.
            ImStore.get().notify("chatroom.receive", notices(room, NotificationType.ChatRoomMemberMuteAdd))
            waitUntil { page.findViewById<View>(R.id.tvMuting)!!.visibility == View.VISIBLE }
            page.findViewById<android.widget.EditText>(R.id.tvInput)!!.setText("还在吗")
            page.findViewById<View>(R.id.tvActionSend)!!.performClick()
            // The cleared input shows the send was handled, and the next check proves no chat line
            // reached the room.
            waitUntil { page.findViewById<android.widget.EditText>(R.id.tvInput)!!.text.isEmpty() }
            assertTrue(ImStore.get().roomMessages[room.chatRoomId]!!.none { (it.attachment as? HostStatusMessage)?.message == "还在吗" })
            page.findViewById<View>(R.id.ivGift)!!.performClick()
            // A muted viewer's gift button gives a toast instead of a panel.
            waitUntil { ShadowToast.getTextOfLatestToast() == "您已被禁言" }
            // Unmuted from the same card: the sign goes.
            use(hostDevice)
            memberCard(host, viewerId)
            // The label has switched, so the same button now unmutes.
            waitUntil { dialogWith(R.id.tvKickMember)!!.findViewById<TextView>(R.id.tvMuteMember)!!.text == "取消禁言" }
            dialogWith(R.id.tvKickMember)!!.findViewById<View>(R.id.tvMuteMember)!!.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "取消禁言成功!" }
            use(viewerDevice)
            ImStore.get().notify("chatroom.receive", notices(room, NotificationType.ChatRoomMemberMuteRemove))
            waitUntil { page.findViewById<View>(R.id.tvMuting)!!.visibility == View.GONE }
            use(hostDevice)

            // Kick: the viewer's room hears it, says so and closes.
            memberCard(host, viewerId)
            dialogWith(R.id.tvKickMember)!!.findViewById<View>(R.id.tvKickMember)!!.performClick()
            // Kicking closes the viewer's room screen.
            waitUntil { audience.isFinishing }
            // The viewer must also be gone from the IM's members of the room.
            assertTrue(ImStore.get().roomMembers[room.chatRoomId]!![viewerId] == null)
            host.finish()
        } finally {
            closeRoom(hostDevice)
        }
    }
}
