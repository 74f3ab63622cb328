/*
 * Drives the message tab of the main screen against the test backend and the in-memory IM store.
 * Tests register users, send IM traffic as them, and then open the tab through messagesOf or
 * openMain. Where the screen depends on live IM events (badges, online state), withService starts
 * the message service the main screen asked for and keeps it running for the test body. Results
 * are read both from the rows, found by user name with waitUntil, and from ImStore's maps, which
 * are keyed by the owner's account and then the other party's. The tests cover search, the
 * conversation, close-friend and friend lists, row actions, batch delete, the reconnect banner,
 * the women-only parts and the badges.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.stone.destiny.activity.communicate.DeviceRingtones
import com.stone.destiny.activity.communicate.QuietRingtone
import com.stone.destiny.service.MessageService
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil

/** The message tab, opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceRingtones::class, QuietRingtone::class])
class MessageFragmentTest {
    /** The message service the main screen started, running while [block] does (it passes the IM's events on). */
    private fun MainActivity.withService(block: () -> Unit) {
        // Pulls started-service intents in order until it reaches MessageService's; if none was
        // started, the sequence ends at null and first() throws.
        val started = generateSequence { shadowOf(this).nextStartedService }.first { it.component?.className == MessageService::class.java.name }
        // The service is built from the same intent the activity sent, then created and given one
        // start command with start id 1.
        val service = Robolectric.buildService(MessageService::class.java, started).create().startCommand(0, 1)
        // Destroyed even if the block fails, so a service never outlives its test.
        try { block() } finally { service.destroy() }
    }

    /** A text from [from]'s own device to [to]. */
    private fun sendFrom(from: String, to: String, text: String) {
        // The sender is set on the message itself, which is what lets one test send as several
        // accounts.
        NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text).apply { fromAccount = from }, false)
    }

    /**
     * Defaults to a man; idling the main looper after the tab tap lets the fragment's posted work
     * finish before the caller looks up views.
     */
    private fun messagesOf(phone: String, sex: String = "M"): MainActivity {
        registered(phone, sex)
        val main = openMain()
        main.findViewById<View>(R.id.messageTab)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun findingAUserByIdNeedsAnIdThatExistsAndOpensTheirPage() {
        val man = registered("13814003011", userName = "被搜他")
        // The searcher is a woman; the man she looks for is registered first so his id exists.
        val main = messagesOf("13814003001", sex = "W")
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        // An empty field gives a prompt toast, and nothing starts.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入用户ID" }
        main.findViewById<EditText>(R.id.et_search)!!.setText("99999999")
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "不存在该用户" }
        main.findViewById<EditText>(R.id.et_search)!!.setText(man)
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == com.stone.destiny.activity.info.UserInfoActivity::class.java.name }
        // The profile gets the found user under "user_info", and its account is his id.
        assertEquals(man, (shadowOf(main).nextStartedActivity.getSerializableExtra("user_info") as com.netease.nimlib.sdk.uinfo.model.NimUserInfo).account)
    }

    @Test
    fun aMessageFromAnotherAccountShowsItsLatestTextAndUnreadCount() {
        val man = registered("13814003003")
        // A woman, through the IM, writes to him twice while he is away.
        imLogin(registered("13814003002", sex = "W", userName = "来信她"))
        // Two texts, 你好0 then 你好1, so the row's unread count is 2 and its latest text 你好1.
        repeat(2) { NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "你好$it"), false) }
        // Another's latest message is an image.
        imLogin(registered("13814003012", sex = "W", userName = "发图她"))
        // A 4x3 PNG written to a temp file gives the image message something to send.
        val photo = java.io.File.createTempFile("photo", ".png").apply { outputStream().use { android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createImageMessage(man, SessionTypeEnum.P2P, photo), false)
        // Idled so both senders' messages settle before his screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val main = messagesOf("13814003003")
        val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
        var row: View? = null
        waitUntil { list.rowShowing("来信她").also { row = it } != null }
        assertEquals("2", row!!.findViewById<TextView>(R.id.tv_unread_count)!!.text.toString())
        // The row's text is her latest message.
        assertEquals("你好1", row!!.findViewById<TextView>(R.id.tv_last_message)!!.text.toString())
        waitUntil { list.rowShowing("发图她").also { row = it } != null }
        // An image as the latest message shows as a placeholder label, not as text.
        assertEquals("【图片】", row!!.findViewById<TextView>(R.id.tv_last_message)!!.text.toString())
    }

    @Test
    fun theShortcutsOpenTheirScreens() {
        val main = messagesOf("13814003004")
        // Men have no online notices or no-reply list.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.fl_online_notice, R.id.fl_no_reply).map { main.findViewById<View>(it)!!.visibility })
        // Each shortcut starts its screen, compared by simple class name.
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
        // The label changes right away on tap, before any reconnect finishes.
        assertEquals("重新连接中...", banner.text.toString())
        // Once reconnected, the banner hides and is clickable again for the next drop.
        waitUntil { banner.visibility == View.GONE && banner.isClickable }
    }

    @Test
    fun closeFriendsAreThoseDiamondsPassedBetween() {
        val woman = registered("13814003006", sex = "W", userName = "密友她")
        registered("13814003007")
        val api = com.stone.destiny.network.ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
        tang.hlcc.chuchu.topUp(6)
        // Sent by the man, the last registered account, after topUp gives him diamonds; the gift
        // is what makes them close friends.
        api.sendGift(com.google.gson.JsonObject().apply { addProperty("puserId", woman); addProperty("giftId", "1"); addProperty("giftCount", "1") }).blockingFirst()
        val main = messagesOf("13814003007")
        // Tab 1 holds the close-friend list.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_message_type)!!.getTabAt(1)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_crony)!!
        waitUntil { list.rowShowing("密友她") != null }
        // Online only: she was active just now, so she stays; the sort flips to oldest first.
        main.findViewById<android.widget.CheckBox>(R.id.cb_online_only)!!.performClick()
        waitUntil { list.rowShowing("密友她") != null }
        val sort = main.findViewById<TextView>(R.id.tv_sort_text)!!
        val shown = sort.text.toString()
        sort.performClick()
        // The sort toggles between its two labels, whichever one showed first.
        assertEquals(if (shown == "时间倒序") "时间顺序" else "时间倒序", sort.text.toString())
        waitUntil { list.rowShowing("密友她") != null }
        // Her row opens a chat with her, her avatar her page.
        list.rowShowing("密友她")!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == com.stone.destiny.activity.communicate.TextChatActivity::class.java.name }
        // The chat receives her under "info"; her profile, opened from the avatar, receives her
        // under "user_info".
        assertEquals(woman, (shadowOf(main).nextStartedActivity.getSerializableExtra("info") as com.netease.nimlib.sdk.uinfo.model.NimUserInfo).account)
        list.rowShowing("密友她")!!.findViewById<View>(R.id.avatarImage)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == com.stone.destiny.activity.info.UserInfoActivity::class.java.name }
        assertEquals(woman, (shadowOf(main).nextStartedActivity.getSerializableExtra("user_info") as com.netease.nimlib.sdk.uinfo.model.NimUserInfo).account)
    }

    @Test
    fun aConversationIsPinnedUnpinnedMarkedReadAndDeleted() {
        val man = registered("13814003008")
        val woman = registered("13814003009", sex = "W", userName = "置顶她").also { imLogin(it) }
        // Sent while she is signed in to the IM, so the conversation has one unread message from
        // her.
        NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "在吗"), false)
        val main = messagesOf("13814003008")
        val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
        fun row(): View? = list.rowShowing("置顶她")
        fun store() = com.netease.nimlib.sdk.ImStore.get()
        waitUntil { row() != null }
        row()!!.findViewById<View>(R.id.tv_set_top)!!.performClick()
        // Pinning is stored under his account and then hers; the row then swaps to its unpin
        // button.
        waitUntil { store().stickTop[man]?.containsKey(woman) == true }
        waitUntil { row()?.findViewById<View>(R.id.tv_cancel_top)?.visibility == View.VISIBLE }
        row()!!.findViewById<View>(R.id.tv_cancel_top)!!.performClick()
        waitUntil { store().stickTop[man]?.containsKey(woman) != true }

        main.findViewById<View>(R.id.iv_operation)!!.performClick()
        // The operations dialog's all-read action clears the unread count on the stored
        // conversation.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_all_read)!!.performClick()
        waitUntil { store().recents[man]!![woman]!!.unreadCount == 0 }

        waitUntil { row() != null }
        row()!!.findViewById<View>(R.id.tv_delete)!!.performClick()
        // Deleting removes both the stored conversation and its row.
        waitUntil { store().recents[man]?.containsKey(woman) != true && row() == null }
    }

    @Test
    fun aFriendIsListedAndOpensAChat() {
        val man = registered("13814003010")
        imLogin(man)
        val woman = registered("13814003011", sex = "W", userName = "好友她").also { imLogin(it) }
        val friends = NIMClient.getService(com.netease.nimlib.sdk.friend.FriendService::class.java)
        // Her request to him, sent while she is signed in to the IM.
        friends.addFriend(com.netease.nimlib.sdk.friend.model.AddFriendData(man, com.netease.nimlib.sdk.friend.constant.VerifyType.VERIFY_REQUEST))
        val main = messagesOf("13814003010")
        // Accepted only after his screen is open, so the friend tab has to pick up the new
        // friendship.
        friends.ackAddFriendRequest(woman, true)
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_message_type)!!.getTabAt(2)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_friend)!!
        fun row(): View? = list.rowShowing("好友她")
        waitUntil { row() != null }
        row()!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("TextChatActivity", shadowOf(main).nextStartedActivity.component!!.className.substringAfterLast('.'))
        // The long-press menu: her profile, then the friendship deleted.
        fun menu(choice: String) {
            row()!!.performLongClick()
            var rows: RecyclerView? = null
            waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<RecyclerView>(R.id.rv_list).also { rows = it } != null }
            rows!!.rowShowing(choice)!!.performClick()
        }
        menu("查看主页")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("UserInfoActivity", shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.'))
        menu("删除好友")
        // The friendship is gone from the friend accounts and the row leaves the list.
        waitUntil { woman !in friends.friendAccounts && row() == null }
    }

    @Test
    fun aBatchOfConversationsIsDeletedWithItsHistory() {
        val man = registered("13814003030")
        val women = listOf("批删一", "批删二", "留下她").mapIndexed { i, name ->
            registered("1381400303${i + 1}", sex = "W", userName = name).also { imLogin(it); sendFrom(it, man, "你好") }
        }
        val main = messagesOf("13814003030")
        val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
        waitUntil { listOf("批删一", "批删二", "留下她").all { list.rowShowing(it) != null } }
        main.findViewById<View>(R.id.iv_operation)!!.performClick()
        // Enters batch mode; tapping a row's content then selects it instead of opening it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_batch_delete)!!.performClick()
        for (name in listOf("批删一", "批删二")) list.rowShowing(name)!!.findViewById<View>(R.id.rl_content)!!.performClick()
        // The delete button counts the selection: two rows.
        assertEquals("删除（2）", main.findViewById<TextView>(R.id.tv_delete_batch)!!.text.toString())
        // Checked so the batch also clears the message history, not only the conversations.
        main.findViewById<View>(R.id.cb_clear_history)!!.performClick()
        main.findViewById<View>(R.id.tv_delete_batch)!!.performClick()
        val store = ImStore.get()
        waitUntil { store.recents[man]!!.keys.none { it == women[0] || it == women[1] } && list.rowShowing("批删一") == null }
        // The first woman's history is empty, the third's conversation is still stored, and her
        // row still shows.
        assertEquals(listOf(true, true, true), listOf(store.history[man]!![women[0]]!!.isEmpty(), store.recents[man]!!.containsKey(women[2]), list.rowShowing("留下她") != null))
    }

    @Test
    fun aWomanSeesTheBannerTheTipsAndHerOwnShortcuts() {
        // Registered as a banner for the message page aimed at women, so only her account sees it.
        TestSetup.backend().addBanner("message", "W", "banner14m.png", "https://h5.example/message14")
        registered("13814003035", sex = "W", userName = "横幅她")
        val main = openMain()
        main.findViewById<View>(R.id.messageTab)!!.performClick()
        // The safe-chat tips, the first time the tab shows.
        waitUntil { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.tv_dismiss)?.text == "我知道了" } }
        val tab = main.supportFragmentManager.fragments.first { it is MessageFragment }
        val banner = tab.requireView().findViewById<View>(R.id.bv_banner)!!
        waitUntil {
            // Measuring and laying out the banner on every poll gives its pager a size, so it can
            // attach a page fragment that has a view.
            banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            banner.layout(0, 0, 1000, 400)
            tab.childFragmentManager.fragments.any { it is stone.custom.view.ImageFragment && it.view != null }
        }
        // Tapping the page opens the web screen with the banner's link in its extras.
        tab.childFragmentManager.fragments.first { it is stone.custom.view.ImageFragment && it.view != null }.requireView().findViewById<View>(R.id.frameLayout)!!.performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals("WebActivity", web.component!!.className.substringAfterLast('.'))
        assertTrue(web.extras.toString().contains("https://h5.example/message14"))
        // Her own shortcuts, hidden for men, open the online-notice and no-reply screens.
        for ((view, screen) in mapOf(R.id.fl_online_notice to "OnlineNoticeActivity", R.id.fl_no_reply to "NoReplyActivity")) {
            main.findViewById<View>(view)!!.performClick()
            assertEquals(screen, shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.'))
        }
    }

    @Test
    fun theBadgesCountWhatArrives() {
        val man = registered("13814003037", userName = "上线他")
        // Read before her registration replaces the stored token, so it is his token, used below
        // for a call made as him.
        val his = app.support.PreferencesStore.getString2(com.stone.destiny.network.ApiClient.TOKEN_KEY, "")
        val woman = registered("13814003036", sex = "W", userName = "角标她")
        val main = openMain()
        // The service runs for the whole body, since the badges depend on the events it passes on.
        main.withService {
            // A message while she is on the home tab raises the message tab's badge.
            sendFrom(man, woman, "在吗")
            val unread = main.findViewById<TextView>(R.id.unreadCountText)!!
            // Her message-tab badge shows 1 while she is still on the home tab.
            waitUntil { unread.visibility == View.VISIBLE && unread.text.toString() == "1" }
            main.findViewById<View>(R.id.messageTab)!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // A system message for her raises the system notice count once the message tab is
            // open.
            TestSetup.backend().postSystemMessage(woman.toLong(), "通知", "系统角标", null)
            val system = main.findViewById<TextView>(R.id.tv_system_count)!!
            waitUntil { system.visibility == View.VISIBLE && system.text.toString() == "1" }
            // He opens the app again after ten minutes away: her online notices count him.
            TestSetup.backend().backdateSeen(man.toLong(), 10)
            okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(TestSetup.backend().baseUrl() + "app/user/getUserAccountBalance").header("Authorization", his)
                .post(okhttp3.RequestBody.create(null, "{}")).build()).execute().close()
            val online = main.findViewById<TextView>(R.id.tv_online_count)!!
            // Her online-notice count shows him as 1.
            waitUntil { online.visibility == View.VISIBLE && online.text.toString() == "1" }
        }
    }

    @Test
    fun aWomanWithUnansweredGreetingsSeesWhoIsOnline() {
        val silent = registered("13814003038", userName = "未回他")
        val writer = registered("13814003039", userName = "来信他")
        val woman = registered("13814003040", sex = "W", userName = "看在线她")
        // She is certified and given a TEXT default greeting before the screen opens.
        TestSetup.backend().certify(woman.toLong(), "钱女", "110101199001011414", true)
        com.stone.destiny.network.ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!.setUsersDefaultWords(
            okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("type", "TEXT").addFormDataPart("word", "你好呀").build().parts).blockingFirst()
        val main = openMain()
        main.withService {
            // She greets him from the home feed; he does not answer.
            val feed = main.findViewById<RecyclerView>(R.id.rv_user)!!
            waitUntil { feed.rowShowing("未回他") != null }
            feed.rowShowing("未回他")!!.findViewById<View>(R.id.iv_action)!!.performClick()
            // The feed's heart greets the silent man; stored under his account and then hers.
            waitUntil { ImStore.get().history[silent]?.get(woman)?.isNotEmpty() == true }
            // A second man writes to her, so he has a row in her message list.
            sendFrom(writer, woman, "你好")
            main.findViewById<View>(R.id.messageTab)!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val list = main.findViewById<RecyclerView>(R.id.rv_message)!!
            fun state() = list.rowShowing("来信他")?.findViewById<TextView>(R.id.tv_online_state)
            // The writer's row shows an online-state label, offline at first.
            waitUntil { state()?.visibility == View.VISIBLE && state()!!.text.toString() == "离线" }
            // The silent man, who never answered, has no row in her message list.
            assertEquals(null, list.rowShowing("未回他"))
            // He comes online: his row's dot says so.
            EventSubscribeService().publish(writer, Event(1, 1, 86400L))
            // After the event published for the writer, his row's label turns to online.
            waitUntil { state()!!.text.toString() == "在线" }
        }
    }
}
