/*
 * Robolectric tests for the system notice screen opened from the message tab. Notices are posted
 * on the test backend first; opening the list must mark them all read on the server, and each
 * notice's action button leads to a screen, a dialog, or a server-side answer checked by querying
 * system messages through the API. The second test makes a gift exceed a woman's daily limit so
 * that a spending-limit notice appears, answers it through its dialog, and sends the same gift
 * again to show the limit no longer refuses it. Rows are found by title after a manual layout.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity
import com.stone.destiny.activity.certification.RealNameCertifyActivity
import com.stone.destiny.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import tang.hlcc.chuchu.waitUntil

/** System notices listed from the message tab, marked read, and the actions they offer. */
@RunWith(RobolectricTestRunner::class)
class SystemNoticeActivityTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    /** The notice row whose title is [title], laid out. */
    private fun row(list: RecyclerView, title: String): View {
        // Measuring with zero specs and then laying out 1000×5000 lets the RecyclerView create its
        // rows without a real window.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)?.text == title }
    }

    private fun openNotices(main: com.stone.destiny.activity.MainActivity): SystemNoticeActivity {
        main.findViewById<View>(R.id.messageTab).performClick()
        waitUntil { main.findViewById<View>(R.id.fl_system_notice) != null }
        main.findViewById<View>(R.id.fl_system_notice).performClick()
        // The recorded start is turned into a live activity, since Robolectric launches nothing on
        // its own.
        return Robolectric.buildActivity(SystemNoticeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun noticesAreListedReadAndActedOn() {
        val me = registered("13815000031", "W", userName = "小雅").toLong()
        val backend = TestSetup.backend()
        // The last argument is each notice's action target; the three posted here lead to
        // different screens in the checks below.
        backend.postSystemMessage(me, "真人认证", "请完成真人认证", "<living>")
        backend.postSystemMessage(me, "实名认证", "请完成实名认证", "<real_name>")
        backend.postSystemMessage(me, "活动通知", "新活动上线", "https://www.app-site.example/notice.html")
        backend.inviteToTeam(me, "队长阿强")

        val notices = openNotices(openMain())
        val list = notices.findViewById<RecyclerView>(R.id.rv_notice)
        // Four notices are posted here, but the wait asks for at least five rows before
        // continuing.
        waitUntil { list.adapter!!.itemCount >= 5 }
        // Opening the list marks every notice read on the server.
        val api = ApiClient.getApiService(notices, false)!!
        waitUntil {
            // Page 1 with size 20 covers every posted notice, so all() checks each of them.
            val data = JsonParser.parseString(api.querySystemMessage(JsonObject().apply {
                addProperty("current", "1"); addProperty("size", "20"); addProperty("time", ""); addProperty("messageType", "SYSTEM")
            }).blockingFirst().data).asJsonObject
            // A status of 1 on every notice shows the list was marked read on the server.
            data["systemMessageList"].asJsonArray.all { it.asJsonObject["status"].asInt == 1 }
        }

        row(list, "真人认证").findViewById<View>(R.id.tv_action).performClick()
        assertEquals(LivingCertifyActivity::class.java.name, shadowOf(notices).nextStartedActivity.component!!.className)
        // Real-name certification asks for the real-person one first.
        row(list, "实名认证").findViewById<View>(R.id.tv_action).performClick()
        // Before the real-person certification, the real-name action shows a prompt instead of
        // starting anything.
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("完成真人认证后方才能进行实名认证", prompt.findViewById<TextView>(R.id.tv_content).text.toString())
        prompt.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(LivingCertifyActivity::class.java.name, shadowOf(notices).nextStartedActivity.component!!.className)

        row(list, "活动通知").findViewById<View>(R.id.tv_action).performClick()
        val page = shadowOf(notices).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)

        // The team invitation is answered on the server.
        row(list, "团队邀请").findViewById<View>(R.id.tv_action).performClick()
        val invite = ShadowDialog.getLatestDialog()
        assertEquals("队长阿强", invite.findViewById<TextView>(R.id.tl_title).text.toString())
        invite.findViewById<View>(R.id.btn_confirm).performClick()
        // The dialog closes only after the server call, so waiting for it to close orders the
        // status query after the answer.
        waitUntil { !invite.isShowing }
        val status = JsonParser.parseString(api.querySystemMessage(JsonObject().apply {
            addProperty("current", "1"); addProperty("size", "20"); addProperty("time", ""); addProperty("messageType", "SYSTEM")
        }).blockingFirst().data).asJsonObject["systemMessageList"].asJsonArray.map { it.asJsonObject }
            .first { it["messageTitle"].asString == "团队邀请" }["expandField"].asString
        assertEquals(1, JsonParser.parseString(status).asJsonObject["status"].asInt)

        // Once certified as a real person, the real-name notice opens its certification.
        backend.certify(me, "", "", true)
        val list2 = openNotices(openMain()).findViewById<RecyclerView>(R.id.rv_notice)
        waitUntil { list2.adapter!!.itemCount >= 5 }
        row(list2, "实名认证").findViewById<View>(R.id.tv_action).performClick()
        // The activity is reached through the list's context, because the second openNotices
        // result was not kept.
        assertEquals(RealNameCertifyActivity::class.java.name, shadowOf(list2.context as SystemNoticeActivity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSpendingLimitNoticeIsAnsweredOnTheServer() {
        val woman = registered("13815000092", "W", userName = "小美")
        registered("13815000091", "M")
        // Four castles (5256 diamonds) at once pass the day's gift limit to her: refused, and a notice to apply.
        val api = ApiClient.getApiService(androidx.test.core.app.ApplicationProvider.getApplicationContext(), false)!!
        // The count is sent as a number here, not a string as in other gift calls.
        val refused = api.sendGift(JsonObject().apply { addProperty("puserId", woman); addProperty("giftId", "6"); addProperty("giftCount", 4) }).blockingFirst()
        // The refusal is shown by an error code inside the response's data, not by an exception.
        assertEquals("30001050", JsonParser.parseString(refused.data).asJsonObject["code"].asString)

        val notices = openNotices(openMain())
        val list = notices.findViewById<RecyclerView>(R.id.rv_notice)
        // Two rows is enough here: the test waits for the notice the refused gift produced.
        waitUntil { list.adapter!!.itemCount >= 2 }
        row(list, "消费额度提醒").findViewById<View>(R.id.tv_action).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("账号ID：$woman", dialog.findViewById<TextView>(R.id.tv_other_id).text.toString())
        dialog.findViewById<View>(R.id.btn_next).performClick()
        dialog.findViewById<View>(R.id.tv_quick).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The tip appears after the first confirm, and a second confirm closes the dialog.
        waitUntil { dialog.findViewById<View>(R.id.ll_tip).visibility == View.VISIBLE }
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(dialog.isShowing)
        // The notice is answered on the server, and her gifts are no longer limited.
        val status = JsonParser.parseString(api.querySystemMessage(JsonObject().apply {
            addProperty("current", "1"); addProperty("size", "20"); addProperty("time", ""); addProperty("messageType", "SYSTEM")
        }).blockingFirst().data).asJsonObject["systemMessageList"].asJsonArray.map { it.asJsonObject }
            .first { it["messageTitle"].asString == "消费额度提醒" }["expandField"].asString
        // Status 2 here, unlike the 1 an accepted team invitation gets.
        assertEquals(2, JsonParser.parseString(status).asJsonObject["status"].asInt)
        val again = api.sendGift(JsonObject().apply { addProperty("puserId", woman); addProperty("giftId", "6"); addProperty("giftCount", 4) }).blockingFirst()
        // The safe call on code handles a successful response with no code field.
        assertNotEquals("30001050", JsonParser.parseString(again.data).asJsonObject["code"]?.asString)
    }
}
