package com.brideno.live

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brideno.live.sdk.rtm.ChatRoomManager
import com.brideno.live.ui.fragment.AudienceLiveFragment
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import message.HostStatusMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** Live rooms: a room's chat history, welcome tip, entry and leave notices, entry effects by grade, user cards and swiping to the next room (38). */
@RunWith(RobolectricTestRunner::class)
class LiveRoomCardTest : LiveRoomTestBase() {
    @Test
    fun aViewerReadsTheHistoryOpensCardsAndSwipesToTheNextRoom() {
        val other = liveHost("13821000111", "主播111").let { device() }
        val (hostId, room) = liveHost("13821000110", "主播110")
        val hostDevice = device()
        try {
            // The host greets the room from its screen before any viewer comes.
            val host = hostScreen(room)
            waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
            host.findViewById<EditText>(R.id.tvInput)!!.setText("大家好")
            host.findViewById<View>(R.id.tvActionSend)!!.performClick()
            waitUntil { ImStore.get().roomMessages[room.chatRoomId].orEmpty().any { (it.attachment as? HostStatusMessage)?.message == "大家好" } }
            host.finish()

            // The viewer enters: the history, then the welcome tip.
            registered("13821000112", "M", "翻页")
            val (audience, page) = enterFromList(hostId)
            val chat = page.requireView().findViewById<RecyclerView>(R.id.rvChatMessage)!!
            fun rows() = (0 until (chat.adapter?.itemCount ?: 0)).map { chat.row(it) }
            waitUntil { rows().map { texts(it).joinToString("|") }.let { r -> r.any { "大家好" in it } && r.any { "欢迎来到直播间" in it } } }
            // The IM's entry notice: a greeting under the viewer's name.
            waitUntil { rows().map { texts(it) }.any { r -> r.any { it.endsWith("翻页") } && ("我来了" in r || "欢迎来到我的直播间，可以连麦聊聊" in r) } }

            // The host's name in a chat line opens the host's card; its chat button opens the chat with the host.
            rows().first { "大家好" in texts(it) }.findViewById<View>(R.id.tvNickName)!!.performClick()
            waitUntil { dialogWith(R.id.tvChat) != null }
            assertTrue(dialogText().contains("主播110"))
            assertEquals(View.GONE, dialogWith(R.id.tvChat)!!.findViewById<View>(R.id.tvKickMember)!!.visibility)
            dialogWith(R.id.tvChat)!!.findViewById<View>(R.id.tvChat)!!.performClick()
            waitUntil { shadowOf(audience).peekNextStartedActivity() != null }
            assertEquals(TextChatActivity::class.java.name, shadowOf(audience).nextStartedActivity.component!!.className)
            // The viewer's own line: its name opens the viewer's own page, not a card.
            page.requireView().findViewById<EditText>(R.id.tvInput)!!.setText("来了")
            page.requireView().findViewById<View>(R.id.tvActionSend)!!.performClick()
            waitUntil { rows().any { "来了" in texts(it) } }
            val dialogs = ShadowDialog.getShownDialogs().count { it.isShowing }
            rows().first { "来了" in texts(it) }.findViewById<View>(R.id.tvNickName)!!.performClick()
            waitUntil { shadowOf(audience).peekNextStartedActivity() != null }
            assertEquals(UserInfoActivity::class.java.name, shadowOf(audience).nextStartedActivity.component!!.className)
            assertTrue(ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<View>(R.id.tvChat) != null } <= dialogs)

            // Swiping to the next room: this room is left (the server counts no viewer), the next page's room is joined.
            val pages = audience.findViewById<ViewPager2>(R.id.pager)!!
            val at = pages.currentItem
            val next = if (at + 1 < pages.adapter!!.itemCount) at + 1 else at - 1
            // A finger's drag over most of the page (the pager settles on the next page when it is let go).
            assertTrue(pages.height > 0 && pages.beginFakeDrag())
            repeat(10) {
                pages.fakeDragBy((if (next < at) 1 else -1) * pages.height * 0.07f)
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            }
            pages.endFakeDrag()
            lateinit var shown: AudienceLiveFragment
            try { waitUntil {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                val f = audience.supportFragmentManager.fragments.filterIsInstance<AudienceLiveFragment>().firstOrNull { it.roomId == next && it.isResumed }
                if (f != null) shown = f
                f != null && ChatRoomManager.listener === f
            } } catch (e: AssertionError) {
                throw AssertionError("at=$at next=$next page=${paging.PagePosition.get()} cur=${pages.currentItem} n=${pages.adapter!!.itemCount} listener=${(ChatRoomManager.listener as? AudienceLiveFragment)?.roomId} " +
                    audience.supportFragmentManager.fragments.filterIsInstance<AudienceLiveFragment>().map { it.roomId to it.lifecycle.currentState })
            }
            assertTrue(shown.roomInfo.channelId != room.channelId)
            waitUntil { roomsSeen().first { it.ownerId == hostId }.onlineNumber == 0 }
            waitUntil { roomsSeen().first { it.channelId == shown.roomInfo.channelId }.onlineNumber >= 1 }
            audience.finish()
        } finally {
            closeRoom(hostDevice)
            closeRoom(other)
        }
    }

    @Test
    fun theHostSeesAnEntryEffectForAViewerOfTheEffectGradeAndTheViewersLeave() {
        val (hostId, room) = liveHost("13821047001", "主播471")
        val hostDevice = device()
        try {
            fun enterAndLeave() {
                val (audience, page) = enterFromList(hostId)
                page.requireView().findViewById<View>(R.id.ivClose)!!.performClick()
                waitUntil { audience.isFinishing }
            }
            // One viewer has spent 5000 diamonds on the host (wealth grade 5, the room's effect grade), the other none.
            val rich = registered("13821047002", "M", "阔少")
            topUp(648)
            val gift = com.brideno.live.mvp.bean.SendGiftReq(1, room.channelId, 500, "1", hostId, hostId, "LIVE")
            assertEquals(200, com.brideno.common.net.ApiClient.getInstance().createService(api.LiveApi::class.java).sendGift(gift).blockingFirst().code)
            enterAndLeave()
            val poor = registered("13821047003", "M", "路人")
            enterAndLeave()

            // The host's screen hears the IM's member notices of the two (in this one process the test hands them over).
            use(hostDevice)
            val host = hostScreen(room)
            waitUntil { ChatRoomManager.listener is com.brideno.live.ui.fragment.HostFragment }
            fun hear(type: NotificationType, id: String) = ImStore.get().notify("chatroom.receive",
                notices(room, type).filter { (it.attachment as ChatRoomNotificationAttachment).targets == listOf(id) })
            val chat = host.findViewById<RecyclerView>(R.id.rvChatMessage)!!
            fun lines() = (0 until (chat.adapter?.itemCount ?: 0)).map { texts(chat.row(it)) }
            val effect = host.findViewById<View>(R.id.user_entry_effects)!!
            val looper = shadowOf(android.os.Looper.getMainLooper())
            // Grade 0: the greeting, no entry effect.
            hear(NotificationType.ChatRoomMemberIn, poor)
            waitUntil { lines().any { r -> r.any { it.endsWith("路人") } } }
            looper.idleFor(java.time.Duration.ofSeconds(1))
            assertEquals(View.GONE, effect.visibility)
            // Grade 5: the entry strip shows with the viewer's name.
            hear(NotificationType.ChatRoomMemberIn, rich)
            waitUntil { looper.idleFor(java.time.Duration.ofMillis(20)); effect.visibility == View.VISIBLE }
            assertEquals(listOf("阔少:我来了"), texts(effect))
            // Both leave: a line each under the viewer's name.
            hear(NotificationType.ChatRoomMemberExit, rich)
            hear(NotificationType.ChatRoomMemberExit, poor)
            waitUntil { listOf("阔少", "路人").all { name -> lines().any { r -> name in r && "离开了直播间" in r } } }
            host.finish()
        } finally {
            closeRoom(hostDevice)
        }
    }
}
