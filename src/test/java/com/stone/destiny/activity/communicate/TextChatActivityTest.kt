/*
 * Robolectric tests that drive the text chat screen end to end, opening each chat from the main
 * screen as the signed-in account and checking results against the backend's balance API. Two
 * helpers do the repeated steps: one reads the diamond balance, and one sends text by filling the
 * input and clicking the send view. The first test covers certification, empty and blank input,
 * per-message charging, a sender with no diamonds, and scrolling on a phone-sized screen. The
 * second sends gifts, checks what the server charged, and then checks the gift from the other side
 * of the chat.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.test.core.app.ApplicationProvider
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** Two accounts chatting through the IM stand-in, from the main screen. */
@RunWith(RobolectricTestRunner::class)
class TextChatActivityTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    /**
     * Blocks on the balance call. Its `data` field is a JSON string, so it is parsed again to read
     * `diamondBal`.
     */
    private fun diamonds(): Int {
        val api = ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
        val data = JsonParser.parseString(api.getUserAccountBalance().blockingFirst().data).asJsonObject
        return data["diamondBal"].asInt
    }

    private fun send(chat: TextChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.p5).setText(text)
        // In this screen, clicking `tv_cancel` is the send action. Blank and empty input are
        // checked on this click, not while typing.
        chat.findViewById<View>(R.id.tv_cancel).performClick()
    }

    @Test
    fun aWomanSendsTextThatIsChargedAndTheManReadsIt() {
        val man = registered("13815000001", "M", age = 31)
        topUp(6)
        val broke = registered("13815000005", "M")
        val woman = registered("13815000002", "W", userName = "小芳")
        // A woman needs real-person certification first.
        send(openChat(openMain(), man).get(), "你好")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The last argument marks the certification as passed, so the next chat opened can send
        // instead of showing the dialog.
        TestSetup.backend().certify(woman.toLong(), "王芳", "110101199001011234", true)

        val controller = openChat(openMain(), man)
        val chat = controller.get()
        // Empty text and whitespace-only text each get their own toast. Both are rejected before
        // anything is charged.
        send(chat, "")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先输入要发送的文本" }
        send(chat, "   ")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请不要发送空白文本" }
        send(chat, "你好")
        waitUntil { chat.fMessageData.any { it.content == "你好" } }
        // The charge toast is only awaited after the activity is paused.
        controller.pause()
        waitUntil { ShadowToast.getTextOfLatestToast() == "此消息已扣费10钻" }
        // A man with no diamonds can't be written to.
        val poor = openChat(openMain(), broke).get()
        // The chat has read what he can pay for (he pays for both sides).
        waitUntil { com.stone.destiny.utils.UserManager.getAvailableCommunication().voiceCUserId.toString() == broke }
        send(poor, "在吗")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "已无钻石来发送消息，请先充值" }

        logInAs("13815000001")
        // Back as the man, the one 10-diamond message from her leaves him at 50.
        assertEquals(50, diamonds())
        // More than the list holds, on a phone: the chat opens on the newest message, a new one scrolls into
        // view, and the tool buttons lie within the screen.
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h720dp-xxhdpi")
        val im = NIMClient.getService(MsgService::class.java)
        // Thirty messages are sent with `fromAccount` set to her id, so they arrive in the man's
        // session as if she wrote them. That gives the list more rows than fit on screen.
        repeat(30) { im.sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "第${it}条").apply { fromAccount = woman }, false) }
        val back = openChat(openMain(), woman).get()
        // The history must include the earlier "你好" from her before scrolling is checked.
        waitUntil { back.fMessageData.any { it.content == "你好" && it.fromAccount == woman } }
        val list = back.findViewById<RecyclerView>(R.id.rv_message)
        fun newestShown(): Boolean {
            // Lets posted scroll and layout work run for 100 ms. A non-null view holder for the
            // last adapter position then means the newest row is laid out.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            return list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null
        }
        waitUntil { newestShown() }
        for (tool in listOf(R.id.tv_send_msg, R.id.tv_location, R.id.tv_audio_call, R.id.tv_photo, R.id.tv_video_call)) {
            val bounds = android.graphics.Rect()
            // The screen is 360dp × 720dp at xxhdpi (3×), so 1080 × 2160 px. Each tool button must
            // be visible, have height, and end inside those bounds.
            assertTrue(back.findViewById<View>(tool).getGlobalVisibleRect(bounds) && bounds.height() > 0 && bounds.bottom <= 2160 && bounds.right <= 1080)
        }
        val rows = list.adapter!!.itemCount
        im.sendMessage(MessageBuilder.createTextMessage(man, SessionTypeEnum.P2P, "最新一条").apply { fromAccount = woman }, false)
        // The row count must grow and the list must follow the new message to the end.
        waitUntil { list.adapter!!.itemCount > rows && newestShown() }
    }

    /** The gift dialog's row of the gift named [name], laid out. */
    private fun giftRow(name: String): View {
        val gifts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_gift)
        // Waits for more than one row, so the gift list from the server has arrived.
        waitUntil { gifts.adapter!!.itemCount > 1 }
        gifts.measure(0, 0)
        // `measure(0, 0)` measures with unspecified specs. The 1000 × 5000 layout then gives every
        // row a child view to search. `first` throws if no row has that name.
        gifts.layout(0, 0, 1000, 5000)
        return (0 until gifts.childCount).map { gifts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_gift_name)?.text == name }
    }

    @Test
    fun aGiftIsPaidOnTheServerAndShownToThePeer() {
        val woman = registered("13815000003", "W", userName = "小美")
        registered("13815000004", "M")
        topUp(6)
        val chat = openChat(openMain(), woman).get()
        chat.findViewById<View>(R.id.tv_photo).performClick()
        giftRow("玫瑰").findViewById<View>(R.id.tv_send).performClick()
        // A gift shows in the chat as a message whose content starts with `MESSAGE_GIFT_TAG`.
        waitUntil { chat.fMessageData.any { it.content.startsWith(TextChatActivity.MESSAGE_GIFT_TAG) } }
        assertEquals(50, diamonds())
        // Not enough diamonds for the castle.
        chat.findViewById<View>(R.id.tv_photo).performClick()
        giftRow("城堡").findViewById<View>(R.id.tv_send).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "钻石余额不足，请先充值" }
        // The castle is refused, and the balance stays at 50.
        assertEquals(50, diamonds())

        // This login only yields the second account's id. The first account then opens the chat
        // with that id, and the gift message must appear there too.
        val man = logInAs("13815000004")
        logInAs("13815000003")
        val hers = openChat(openMain(), man).get()
        waitUntil { hers.fMessageData.any { it.content.startsWith(TextChatActivity.MESSAGE_GIFT_TAG) } }
    }
}
