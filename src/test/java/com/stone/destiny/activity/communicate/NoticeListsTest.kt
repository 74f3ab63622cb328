/*
 * Robolectric tests for the two lists behind the message tab: users who came online, who can be
 * greeted from their row, and greetings that got no reply, which can be opened and cleared by age.
 * The open helper taps the tab and the entry, and returns the recorded start intent, which each
 * test turns into a live activity with Robolectric.buildActivity because nothing is launched
 * automatically. Rows are reached by laying the RecyclerView out by hand in rows. Messages and
 * recent sessions are checked directly in the IM store's history and recents maps.
 */
package com.stone.destiny.activity.communicate

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** The message tab's online notices and unreplied greetings. */
@RunWith(RobolectricTestRunner::class)
class NoticeListsTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    private fun open(main: MainActivity, entry: Int): android.content.Intent {
        // The tab's entries exist only once the message fragment is shown, so the entry is awaited
        // before it is tapped.
        main.findViewById<View>(R.id.messageTab).performClick()
        waitUntil { main.findViewById<View>(entry) != null }
        main.findViewById<View>(entry).performClick()
        // nextStartedActivity removes the intent from the recorded queue, so each call to open
        // consumes one start.
        return shadowOf(main).nextStartedActivity
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        // The RecyclerView creates children only during layout; a 20000-pixel height gives room
        // for every row.
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The online-notice row of the user named [name]. */
    private fun onlineRow(list: RecyclerView, name: String): View =
        rows(list).first { it.findViewById<TextView>(R.id.tvUserName)?.text == name }

    @Test
    fun aManGreetsAWomanWhoCameOnlineThenOpensTheChat() {
        val woman = registered("13815000081", "W", userName = "上线的她")
        registered("13815000082", "M")
        // The top-up follows the man's registration, so the greeting he sends next can be paid
        // for.
        topUp(6)
        val main = openMain()
        val notices = Robolectric.buildActivity(OnlineNoticeActivity::class.java, open(main, R.id.fl_online_notice)).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.rv)
        waitUntil { rows(list).any { it.findViewById<TextView>(R.id.tvUserName)?.text == "上线的她" } }
        onlineRow(list, "上线的她").findViewById<ImageView>(R.id.ivHi).performClick()
        // The first tap on the greet icon sends a greeting, shown when the woman's history gains
        // any message.
        waitUntil { ImStore.get().history[woman]?.values?.flatten()?.isNotEmpty() == true }
        // The icon is awaited until clickable again before the second tap, which then opens the
        // chat instead of greeting again.
        waitUntil { onlineRow(list, "上线的她").findViewById<ImageView>(R.id.ivHi).isClickable }
        onlineRow(list, "上线的她").findViewById<ImageView>(R.id.ivHi).performClick()
        waitUntil { shadowOf(notices).peekNextStartedActivity() != null }
        val chat = shadowOf(notices).nextStartedActivity
        assertEquals(TextChatActivity::class.java.name, chat.component!!.className)
    }

    @Test
    fun unrepliedGreetingsAreListedOpenedAndCleared() {
        val first = registered("13815000083", "M", userName = "男一")
        val second = registered("13815000084", "M", userName = "男二")
        val woman = registered("13815000085", "W", userName = "打招呼的她")
        TestSetup.backend().certify(woman.toLong(), "赵女", "110101199001011236", true)
        val api = ApiClient.getApiService(androidx.test.core.app.ApplicationProvider.getApplicationContext(), false)!!
        // Her saved text greeting is posted as multipart form parts, just as the greeting-settings
        // screen would send them.
        api.setUsersDefaultWords(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", "TEXT").addFormDataPart("word", "你好，交个朋友").build().parts).blockingFirst()
        // Her saved voice and picture greetings go with the text.
        for ((type, name) in listOf("VOICE" to "hi.mp3", "PICTURE" to "hi.jpg")) {
            // Each file body is 256 bytes holding the values 0 through 255 in turn; the same
            // voiceDuration part is sent with both the voice and the picture.
            api.setUsersDefaultWords(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("type", type)
                .addFormDataPart("voiceDuration", "3").addFormDataPart("file", name, ByteArray(256) { it.toByte() }.toRequestBody()).build().parts).blockingFirst()
        }
        val main = openMain()
        // She greets both men from their online notices.
        val notices = Robolectric.buildActivity(OnlineNoticeActivity::class.java, open(main, R.id.fl_online_notice)).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.rv)
        for (name in listOf("男一", "男二")) {
            waitUntil { rows(list).any { it.findViewById<TextView>(R.id.tvUserName)?.text == name } }
            onlineRow(list, name).findViewById<ImageView>(R.id.ivHi).performClick()
        }
        // The wait holds until each man's history has all three kinds of greeting: the text, an
        // audio attachment and an image attachment.
        waitUntil {
            listOf(first, second).all { m ->
                ImStore.get().history[m]?.values?.flatten().orEmpty().let { got ->
                    got.any { it.content == "你好，交个朋友" } && got.any { it.attachment is AudioAttachment } && got.any { it.attachment is ImageAttachment }
                }
            }
        }
        notices.finish()
        // Her greeting to the first man was three days ago.
        ImStore.get().history[woman]!![first]!!.forEach { it.setTime(System.currentTimeMillis() - 3 * 24 * 3600_000L) }

        val noReply = Robolectric.buildActivity(NoReplyActivity::class.java, open(main, R.id.fl_no_reply)).setup().get()
        val contacts = noReply.findViewById<RecyclerView>(R.id.recyclerView)
        // At least two rows are needed, one for each man.
        waitUntil { contacts.adapter!!.itemCount >= 2 }
        // The row body opens the chat, while the avatar tapped next opens the profile.
        rows(contacts)[0].findViewById<View>(R.id.rl_content).performClick()
        waitUntil { shadowOf(noReply).peekNextStartedActivity() != null }
        assertEquals(TextChatActivity::class.java.name, shadowOf(noReply).nextStartedActivity.component!!.className)
        rows(contacts)[0].findViewById<View>(R.id.civ_avatar).performClick()
        waitUntil { shadowOf(noReply).peekNextStartedActivity() != null }
        assertEquals(UserInfoActivity::class.java.name, shadowOf(noReply).nextStartedActivity.component!!.className)

        // Clearing those of two days ago removes only the first man's.
        val recents = ImStore.get().recents[woman]!!
        noReply.findViewById<View>(R.id.rightText).performClick()
        // Row 0 of the choice dialog is the two-days-old option; it removes the backdated first
        // man and keeps the second.
        rows(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list))[0].performClick()
        waitUntil { !recents.containsKey(first) }
        assertTrue(recents.containsKey(second))
        // She clears again once the list shows the one left (the screen reads its shown list for "全部").
        waitUntil { rows(contacts).count { it.findViewById<View>(R.id.rl_content) != null } == 1 }
        // Clearing them all returns a count of 0 to the message tab.
        noReply.findViewById<View>(R.id.rightText).performClick()
        val rowsOfChoice = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        // Row 1 is the option that clears everything.
        rows(rowsOfChoice)[1].performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "已无未回复会话" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(noReply.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(noReply).resultCode)
        // The default of -1 makes the check fail when the extra is missing, instead of passing on
        // a default 0.
        assertEquals(0, shadowOf(noReply).resultIntent.getIntExtra(NoReplyActivity.NO_REPLY_SIZE_KEY, -1))
        assertTrue(ImStore.get().recents[UserManager.getUserInfoOrLoad()!!.id]!!.isEmpty())
    }
}
