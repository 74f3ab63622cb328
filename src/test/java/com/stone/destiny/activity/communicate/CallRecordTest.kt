/*
 * Checks the call records that UserManager.startCallTimer saves on the device and that
 * CallRecordActivity lists, plus the rating screen EvaluateActivity. The first test saves three
 * calls, opens the list from the message tab, checks the order and the status texts, narrows the
 * list with tv_blocked and follows a row to the caller's profile. The second test sets up a call
 * on the test server through two signed-in API clients, so the channel exists there, then submits
 * a rating twice: it is accepted once and refused the second time. The RecyclerView helpers lay a
 * list out at a fixed width so that its bound rows are children.
 */
package com.stone.destiny.activity.communicate

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil

/** The calls a user has had, kept on the device and listed from the message tab, and the rating of a call. */
@RunWith(RobolectricTestRunner::class)
class CallRecordTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun nimUser(id: String): NimUserInfo {
        // The fetch is asynchronous; the cache is polled until the profile is there, so the !!
        // below holds.
        NIMClient.getService(UserService::class.java).fetchUserInfo(listOf(id))
        waitUntil { NIMClient.getService(UserService::class.java).getUserInfo(id) != null }
        return NIMClient.getService(UserService::class.java).getUserInfo(id)!!
    }

    private fun RecyclerView.rows(): List<View> {
        // AT_MOST lets the list grow to fit its rows, up to 4000 px, and the layout then uses the
        // measured height.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        // Only attached children are returned, in layout order, which the order checks below rely
        // on.
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun RecyclerView.texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun savedCallsAreListedFromTheMessageTabAndOpenTheCallersProfile() {
        val ann = registered("13816000502", sex = "W", userName = "Ann")
        val bea = registered("13816000503", sex = "W", userName = "Bea")
        val man = registered("13816000501", sex = "M", userName = "Sam")
        val main = openMain()
        // The account registered last is the one signed in, so the man's records are the ones
        // listed.
        assertEquals(man, UserManager.getUserInfoOrLoad()!!.id)
        // A single now gives both of Ann's saves the same start time; Bea's call, 30 s later, is
        // the newer one.
        val now = System.currentTimeMillis()
        // As the call screen saves them: an answered video call, the same call again (skipped), and a missed voice call.
        UserManager.startCallTimer(app, nimUser(ann), now - 60_000, CallActivity.CallType.VIDEO, CallActivity.ConnectState.FINISHED).join()
        UserManager.startCallTimer(app, nimUser(ann), now - 60_000, CallActivity.CallType.VOICE, CallActivity.ConnectState.WAITING).join()
        UserManager.startCallTimer(app, nimUser(bea), now - 30_000, CallActivity.CallType.VOICE, CallActivity.ConnectState.WAITING).join()

        main.findViewById<View>(R.id.messageTab)!!.performClick()
        // Idling the looper lets the message tab's view appear, so fl_call_record can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.fl_call_record)!!.performClick()
        val records = Robolectric.buildActivity(CallRecordActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.rv_call_record)
        // Two rows, newest first: Bea's call from 30 s ago comes before Ann's from 60 s ago.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Bea", "Ann"), list.texts(R.id.nameText))
        assertEquals(listOf("语音未接听", "视频已接听"), list.texts(R.id.statusText))

        // The click leaves only Bea's call, the one saved in the WAITING state.
        records.findViewById<View>(R.id.tv_blocked).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Bea"), list.texts(R.id.nameText))

        list.rows()[0].performClick()
        waitUntil { shadowOf(records).peekNextStartedActivity() != null }
        val profile = shadowOf(records).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, profile.component!!.className)
        // The row starts the profile screen with the caller's NimUserInfo under "user_info".
        assertEquals(bea, (profile.getSerializableExtra("user_info") as NimUserInfo).account)
    }

    @Test
    fun theRatingOfACallGoesToTheServerOnce() {
        val woman = registered("13816000505", sex = "W", userName = "Cleo")
        val man = registered("13816000504", sex = "M", userName = "Dan")
        // The call between them, as the two call screens report it to the server.
        val token = signIn("13816000504").getAudioVideoToken(JsonObject().apply { addProperty("acceptId", woman) }).blockingFirst()
        val channel = com.google.gson.JsonParser.parseString(token.data).asJsonObject["channelName"].asString
        signIn("13816000505").createVideoConnection(JsonObject().apply {
            addProperty("channelName", channel); addProperty("type", "VID")
        }).blockingFirst()
        openMain()

        // Started as its start function starts it.
        val intent = Intent(app, EvaluateActivity::class.java)
            .putExtra("info", nimUser(man)).putExtra("time", "01:05").putExtra("channel_name", channel)
        val rate = Robolectric.buildActivity(EvaluateActivity::class.java, intent).setup().get()
        assertEquals("Dan", rate.findViewById<TextView>(R.id.tv_evaluate_nick_name).text.toString())
        assertEquals("通话时长：01:05", rate.findViewById<TextView>(R.id.tv_evaluate_call_time).text.toString())
        // The second star sets the level text checked just below.
        rate.findViewById<View>(R.id.iv_evaluate_star_two).performClick()
        assertEquals("差", rate.findViewById<TextView>(R.id.tv_evaluate_level).text.toString())
        val tags = rate.findViewById<RecyclerView>(R.id.rv_evaluate_tag_list)
        tags.rows().first { it.findViewById<TextView>(R.id.tvTag).text == "善解人意" }.performClick()
        // Submits the star level together with the one tag selected.
        rate.findViewById<View>(R.id.btn_evaluate_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "评价成功" }
        waitUntil { rate.isFinishing }

        // The same call rated again: the server's refusal shows, and the screen stays.
        val again = Robolectric.buildActivity(EvaluateActivity::class.java, intent).setup().get()
        again.findViewById<View>(R.id.btn_evaluate_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已评价过本次通话" }
        assertFalse(again.isFinishing)
    }
}
