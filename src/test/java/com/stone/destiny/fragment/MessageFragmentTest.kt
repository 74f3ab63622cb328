package com.stone.destiny.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil

/** The message tab (jobs 10–15), opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {
    private fun messagesOf(phone: String): MainActivity {
        registered(phone)
        val main = openMain()
        main.findViewById<View>(R.id.messageTab)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun findingAUserByIdNeedsAnIdThatExists() {
        val main = messagesOf("13814003001")
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入用户ID" }
        main.findViewById<EditText>(R.id.et_search)!!.setText("99999999")
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "不存在该用户" }
    }

    @Test
    fun aMessageFromAnotherAccountShowsWithItsUnreadCount() {
        val man = registered("13814003003")
        // A woman, through the IM, writes to him twice while he is away.
        imLogin(registered("13814003002", sex = "W", userName = "来信她"))
        repeat(2) { NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "你好$it"), false) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val main = messagesOf("13814003003")
        val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
        var row: View? = null
        waitUntil { list.rowShowing("来信她").also { row = it } != null }
        assertEquals("2", row!!.findViewById<TextView>(R.id.tv_unread_count)!!.text.toString())
    }

    @Test
    fun theShortcutsOpenTheirScreens() {
        val main = messagesOf("13814003004")
        for ((view, screen) in mapOf(R.id.fl_system_notice to "SystemNoticeActivity", R.id.fl_call_record to "CallRecordActivity")) {
            main.findViewById<View>(view)!!.performClick()
            assertEquals(screen, shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.'))
        }
    }

    @Test
    fun theBannerOffersToReconnectWhenTheImDrops() {
        val main = messagesOf("13814003005")
        // The state the message service passes on from the IM when the link breaks.
        com.stone.destiny.utils.EventHub.getInstance().post(com.netease.nimlib.sdk.StatusCode.NET_BROKEN)
        val banner = main.findViewById<TextView>(R.id.tv_net_state)!!
        waitUntil { banner.visibility == View.VISIBLE }
        assertEquals("网络不稳定，点击此处重新连接", banner.text.toString())
        banner.performClick()
        assertEquals("重新连接中...", banner.text.toString())
        waitUntil { banner.visibility == View.GONE && banner.isClickable }
    }

    @Test
    fun closeFriendsAreThoseDiamondsPassedBetween() {
        val woman = registered("13814003006", sex = "W", userName = "密友她")
        registered("13814003007")
        val api = com.stone.destiny.network.ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
        tang.hlcc.chuchu.topUp(6)
        api.sendGift(com.google.gson.JsonObject().apply { addProperty("puserId", woman); addProperty("giftId", "1"); addProperty("giftCount", "1") }).blockingFirst()
        val main = messagesOf("13814003007")
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_message_type)!!.getTabAt(1)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_crony)!!
        waitUntil { list.rowShowing("密友她") != null }
        // Online only: she was active just now, so she stays; the sort flips to oldest first.
        main.findViewById<android.widget.CheckBox>(R.id.cb_online_only)!!.performClick()
        waitUntil { list.rowShowing("密友她") != null }
        val sort = main.findViewById<TextView>(R.id.tv_sort_text)!!
        val shown = sort.text.toString()
        sort.performClick()
        assertEquals(if (shown == "时间倒序") "时间顺序" else "时间倒序", sort.text.toString())
        waitUntil { list.rowShowing("密友她") != null }
    }

    @Test
    fun aConversationIsPinnedUnpinnedMarkedReadAndDeleted() {
        val man = registered("13814003008")
        val woman = registered("13814003009", sex = "W", userName = "置顶她").also { imLogin(it) }
        NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "在吗"), false)
        val main = messagesOf("13814003008")
        val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
        fun row(): View? = list.rowShowing("置顶她")
        fun store() = com.netease.nimlib.sdk.ImStore.get()
        waitUntil { row() != null }
        row()!!.findViewById<View>(R.id.tv_set_top)!!.performClick()
        waitUntil { store().stickTop[man]?.containsKey(woman) == true }
        waitUntil { row()?.findViewById<View>(R.id.tv_cancel_top)?.visibility == View.VISIBLE }
        row()!!.findViewById<View>(R.id.tv_cancel_top)!!.performClick()
        waitUntil { store().stickTop[man]?.containsKey(woman) != true }

        main.findViewById<View>(R.id.iv_operation)!!.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_all_read)!!.performClick()
        waitUntil { store().recents[man]!![woman]!!.unreadCount == 0 }

        waitUntil { row() != null }
        row()!!.findViewById<View>(R.id.tv_delete)!!.performClick()
        waitUntil { store().recents[man]?.containsKey(woman) != true && row() == null }
    }

    @Test
    fun aFriendIsListedAndOpensAChat() {
        val man = registered("13814003010")
        imLogin(man)
        val woman = registered("13814003011", sex = "W", userName = "好友她").also { imLogin(it) }
        val friends = NIMClient.getService(com.netease.nimlib.sdk.friend.FriendService::class.java)
        friends.addFriend(com.netease.nimlib.sdk.friend.model.AddFriendData(man, com.netease.nimlib.sdk.friend.constant.VerifyType.VERIFY_REQUEST))
        val main = messagesOf("13814003010")
        friends.ackAddFriendRequest(woman, true)
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_message_type)!!.getTabAt(2)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_friend)!!
        fun row(): View? = list.rowShowing("好友她")
        waitUntil { row() != null }
        row()!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("TextChatActivity", shadowOf(main).nextStartedActivity.component!!.className.substringAfterLast('.'))
    }
}
