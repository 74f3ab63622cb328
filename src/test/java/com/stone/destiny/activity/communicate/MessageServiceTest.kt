/*
 * Robolectric tests that drive the message service a logged-in main screen starts and check its
 * visible effects: IM re-login and kick-out, ban dialogs, incoming-message notifications and
 * in-app broadcasts, system notices, big-gift broadcasts, and the contact list. Each test
 * registers its users and calls mainWithService before anything else, because Robolectric only
 * records the service start and the helper runs it by hand. Tests that depend on timers install a
 * TestScheduler as the RxJava computation scheduler and advance it inside their waitUntil
 * conditions. The @After hook resets RxJavaPlugins so that clock does not carry over into later
 * tests.
 */
package com.stone.destiny.activity.communicate

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.service.MessageService
import app.support.PreferencesStore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil
import java.util.concurrent.TimeUnit

/** The message service a logged-in screen starts: IM login, kick-out, notifications, notices, broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceRingtones::class, QuietRingtone::class])
class MessageServiceTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    /**
     * Without this reset, a TestScheduler installed by one test would stay the computation
     * scheduler, and timers in later tests would never fire.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** The main screen of a logged-in user, with the message service it started running. */
    private fun mainWithService(): MainActivity {
        // Robolectric records startService calls but never runs them, so the helper finds the
        // recorded intent and starts the service itself.
        val main = openMain()
        // generateSequence consumes recorded service intents until nextStartedService returns
        // null, skipping any other services; first throws NoSuchElementException if MessageService
        // was never started.
        val started = generateSequence { shadowOf(main).nextStartedService }
            .first { it.component?.className == MessageService::class.java.name }
        // create() and then startCommand with flags 0 and startId 1 follow the order Android uses
        // for a started service; any state set up in onCreate exists before the command runs.
        Robolectric.buildService(MessageService::class.java, started).create().startCommand(0, 1)
        return main
    }

    /** A text from [from]'s own device to [to]. */
    private fun sendFrom(from: String, to: String, text: String) {
        // Setting fromAccount makes the message arrive as if [from] sent it, whoever is signed in
        // on this client.
        val message = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text).apply { fromAccount = from }
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
    }

    /**
     * Walks the tree depth-first and collects the text of every TextView; a ViewGroup contributes
     * its children's texts in child order, and any other view adds nothing.
     */
    private fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun itStaysLoggedInToImAndAKickOutOpensLogin() {
        val me = registered("13815000041", "W", userName = "小青")
        val main = mainWithService()
        // The clock is installed after the main screen and service are up, so only timers
        // scheduled from here on follow it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        assertEquals(me, ImStore.get().account)
        // The connection drops: the service logs in again after 5 s.
        NIMClient.getService(AuthService::class.java).logout()
        // Each check moves the clock on by one second, so the 5 s re-login timer fires within
        // about five checks, and the wait ends when the IM account is back.
        waitUntil { clock.advanceTimeBy(1, TimeUnit.SECONDS); ImStore.get().account == me }

        // The IM cloud kicks the account out (it logged in on another device).
        ImStore.get().notify("auth.onlineStatus", StatusCode.KICKOUT)
        waitUntil {
            // A one-millisecond step lets any delayed work following the kick-out run without
            // jumping past other timers.
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "本账号已在其他设备上登录，将回到登录页面"
        }
        // The HTTP token is already cleared by the time the prompt shows, before the user confirms
        // it.
        assertEquals("", PreferencesStore.getString2("http_token"))
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun aBanNoticeShowsTheBanAndLogsOut() {
        val me = registered("13815000049", "W", userName = "封号的小紫")
        val main = mainWithService()
        // The ban is set on the test backend after the service is running, so the dialog can only
        // come from the service reacting to it.
        TestSetup.backend().ban(me.toLong(), "2999-01-01 00:00:00", "发布违规内容")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_seal_reason)?.text?.toString() == "被封原因：发布违规内容" }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("永久封禁：是", dialog.findViewById<TextView>(R.id.tv_is_forever).text.toString())
        dialog.findViewById<View>(R.id.btn_known).performClick()
        // Checked right after the click with no wait, so the token must be cleared synchronously
        // by the button handler.
        assertEquals("", PreferencesStore.getString2("http_token"))
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun incomingMessagesNotifyButNotFromTheSameGenderOrTheOpenChat() {
        val man = registered("13815000042", "M", userName = "")
        val otherWoman = registered("13815000043", "W", userName = "小白")
        val me = registered("13815000044", "W", userName = "小红")
        val main = mainWithService()
        // No message list on screen (an earlier test's main screen may have left its flag set).
        com.stone.destiny.fragment.MessageFragment.setDisplayed(false)
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        sendFrom(man, me, "在吗")
        // The message has text, so the notification's content text is that text.
        waitUntil { notifications.allNotifications.any { shadowOf(it).contentText == "在吗" } }
        // The in-app pop-up is asked of the screen on top too.
        waitUntil {
            shadowOf(main.application).broadcastIntents.any {
                it.getStringExtra("message_type") == "normalMessage" && it.getStringExtra("message_content") == "在吗"
            }
        }
        // An image, whose message carries no text, is notified by its type (his second message).
        val photo = java.io.File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1)) }
        NIMClient.getService(MsgService::class.java).sendMessage(MessageBuilder.createImageMessage(me, SessionTypeEnum.P2P, photo).apply { fromAccount = man }, false)
        // The count in the text is 2 because this is the second unread message from the same
        // sender.
        waitUntil { notifications.allNotifications.any { shadowOf(it).contentText == "[2条新消息]【图片】" } }

        // The other woman's greeting is checked only at the end, together with the open-chat case,
        // since the absence of a notification has nothing to wait on.
        sendFrom(otherWoman, me, "姐妹你好")
        // The open chat gets no notification either.
        val chat = openChat(main, man)
        sendFrom(man, me, "看到了吗")
        // A fixed sleep followed by draining the main looper gives delayed work time to post any
        // notification before the negative checks run.
        Thread.sleep(700)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.none { shadowOf(it).contentText.toString().contains("姐妹你好") })
        assertTrue(notifications.allNotifications.none { shadowOf(it).contentText.toString().contains("看到了吗") })
        // The message still reaches the open chat's list; only its notification is withheld.
        waitUntil { chat.get().fMessageData.any { it.content == "看到了吗" } }
    }

    @Test
    fun systemNoticesAndBigGiftsReachTheScreens() {
        val man = registered("13815000045", "M", userName = "")
        topUp(68)
        val me = registered("13815000046", "W", userName = "小绿")
        val main = mainWithService()
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        TestSetup.backend().postSystemMessage(me.toLong(), "审核通知", "您的相册已审核通过", null)
        waitUntil { notifications.allNotifications.any { shadowOf(it).contentTitle == "审核通知" } }
        val notice = notifications.allNotifications.first { shadowOf(it).contentTitle == "审核通知" }
        // The notification's PendingIntent is unwrapped to the Intent it holds, which must target
        // the notice screen.
        assertEquals(SystemNoticeActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component!!.className)

        // Another man's big gift to her is broadcast: the home ticker and the gift float show it.
        tang.hlcc.chuchu.signIn("13815000045")
        val api = com.stone.destiny.network.ApiClient.getApiService(main, false)!!
        api.sendGift(com.google.gson.JsonObject().apply {
            addProperty("puserId", me); addProperty("giftId", "5"); addProperty("giftCount", "1")
        }).blockingFirst()
        // The recipient's name appearing anywhere in the main screen's views shows that the
        // broadcast reached the screen.
        waitUntil { texts(main.window.decorView).contains("小绿") }
    }

    @Test
    fun theContactListAndPresenceFollowTheIm() {
        val man = registered("13815000047", "M", userName = "阿杰")
        registered("13815000048", "W", userName = "小紫")
        val main = mainWithService()
        main.findViewById<View>(R.id.messageTab).performClick()
        waitUntil { main.findViewById<View>(R.id.rv_message) != null }
        val contacts = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_message)
        // Re-measures and re-lays out the list on every call, because Robolectric does no layout
        // passes and rows appear only after the IM contact list updates.
        fun hisRow(): View? {
            contacts.measure(0, 0)
            // A 20000-pixel-tall layout gives the RecyclerView room to create a child for every
            // row rather than only the first few.
            contacts.layout(0, 0, 1000, 20000)
            return (0 until contacts.childCount).map { contacts.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "阿杰" }
        }
        // The signed-in account is read from the IM store rather than from a registration result,
        // since it is the recipient.
        sendFrom(man, ImStore.get().account!!, "晚上好")
        waitUntil(10000) { hisRow() != null }
        // His presence is followed from then on.
        assertTrue(ImStore.get().subscribers[man]!!.contains(ImStore.get().account))
    }
}
