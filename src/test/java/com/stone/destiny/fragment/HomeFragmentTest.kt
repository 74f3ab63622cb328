/*
 * Exercises the home tab of the main screen against the test backend and the in-memory IM store.
 * Each test registers the people it needs, with the viewer registered last, then opens the main
 * screen as that account. Rows in the feed are found by user name and polled with waitUntil,
 * because the feed loads asynchronously. Gifts and price changes go straight through the API while
 * the sender or the woman is the signed-in account. The tests cover paging and refresh, the tabs
 * by sex, the gift ticker, the matching gate and its permission flow, the greeting heart, and what
 * each part of a row opens.
 */
package com.stone.destiny.fragment

import android.Manifest
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.support.PreferencesStore
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.communicate.MatchingActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.activity.live.activity.RequestProxy
import com.stone.destiny.network.ApiClient
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** The home tab, seen by a logged-in user on the main screen. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /** A woman who has used the app: registered on the server and known to the IM. */
    private fun woman(phone: String, name: String): String =
        registered(phone, sex = "W", userName = name).also { imLogin(it) }

    /** The signed-in woman's messages set free to write to. */
    private fun freeToWriteTo() {
        // Sent for whichever account is signed in; blockingFirst waits for the reply, so the price
        // is set before the next account registers.
        ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
            .updatePrice(JsonObject().apply { addProperty("wordPrice", "0") }).blockingFirst()
    }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.rv_user)!!

    /**
     * The predicate keeps each lookup, so the row returned is the one found on the passing check;
     * the !! holds because waitUntil only returns once it was non-null.
     */
    private fun MainActivity.row(name: String): View {
        var row: View? = null
        waitUntil { list().rowShowing(name).also { row = it } != null }
        return row!!
    }

    private fun gift(to: String, giftId: Int) {
        val api = ApiClient.getApiService(org.robolectric.RuntimeEnvironment.getApplication(), false)!!
        val reply = api.sendGift(JsonObject().apply { addProperty("puserId", to); addProperty("giftId", "$giftId"); addProperty("giftCount", "1") }).blockingFirst()
        // The reply's data becomes the failure message, so a refused gift shows why; success is
        // the string code "200".
        assertEquals(reply.data, "200", reply.code)
    }

    @Test
    fun theFeedListsThePeopleTheServerHoldsPageByPage() {
        // 21 names, 推荐0 to 推荐20, registered under numbers ending 00 to 20 through %02d.
        val names = (0 until 21).map { "推荐$it" }
        names.forEachIndexed { i, name -> registered("138140010%02d".format(i), sex = "W", userName = name) }
        registered("13814001100")
        val main = openMain()
        main.row(names.last())
        val first = main.list().adapter!!.itemCount
        // More than 20 rows before any scrolling, so the first page alone holds at least 21.
        assertTrue(first > 20)
        // Scrolling near the end loads the next page after the rows already there.
        main.list().rowShowing(names.last(), height = 1500)
        // Scrolling far past the end reaches the last rows, which triggers the next page; the new
        // rows are appended after the existing ones.
        main.list().scrollBy(0, 100000)
        waitUntil { main.list().adapter!!.itemCount > first }
        // Pull-to-refresh (and a second tap on the tab) starts over from the first page.
        main.findViewById<View>(R.id.homeTab)!!.performClick()
        main.findViewById<View>(R.id.homeTab)!!.performClick()
        waitUntil { main.list().adapter!!.itemCount == first }
    }

    @Test
    fun menHaveTheNewUsersTabAndWomenDoNot() {
        woman("13814001200", "新人她")
        registered("13814001201")
        val main = openMain()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)!!
        // A man sees two tabs; tab 1 is the new-users tab, where the just-registered woman
        // appears.
        assertEquals(2, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        main.row("新人她")
        // The recommend area is hidden on the new-users tab.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_recommend)!!.visibility)
        // Finished so the woman's openMain below builds a fresh screen for her account.
        main.finish()

        registered("13814001202", sex = "W", userName = "她看")
        assertEquals(1, openMain().findViewById<TabLayout>(R.id.tab_layout)!!.tabCount)
    }

    @Test
    fun bigGiftsRunInTheTicker() {
        // She receives the gift; the man registered next becomes the sender, and topUp then funds
        // him.
        val to = woman("13814001300", "收礼她")
        registered("13814001301", userName = "送礼他")
        topUp(68)
        gift(to, 5)
        // A third account watches the ticker, showing that it is not limited to the sender or the
        // receiver.
        registered("13814001302")
        val main = openMain()
        val ticker = main.findViewById<TextSwitcher>(R.id.ts_gift_message)!!
        // A longer wait than the default, since the ticker switches through its messages over
        // time.
        waitUntil(8000) { (ticker.currentView as TextView).text.contains("送礼他给收礼她送了1个跑车") }
    }

    @Test
    fun matchingNeedsThirtyDiamondsUnlessNew() {
        woman("13814001400", "匹配她")
        registered("13814001401")
        val main = openMain()
        // Permissions granted up front, so the tap goes straight to matching instead of the
        // explanation dialog covered in the next test.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        main.findViewById<View>(R.id.ll_matching)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // A new man with no diamonds is still let into matching.
        assertEquals(MatchingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Not new any more (he has paid for something) and 20 diamonds left: refused.
        val to = woman("13814001402", "礼物她")
        registered("13814001403")
        topUp(6)
        // Two paid gifts make him no longer new, which brings in the diamond check.
        gift(to, 2)
        gift(to, 2)
        val other = openMain()
        other.findViewById<View>(R.id.ll_matching)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前剩余钻石不足，无法进行缘分匹配" }
        // Refused: the toast shows and no screen starts.
        assertEquals(null, shadowOf(other).nextStartedActivity)
    }

    @Test
    fun matchingWithoutCameraAndMicAsksAndARefusalPointsToSettings() {
        registered("13814001700")
        val main = openMain()
        main.findViewById<View>(R.id.ll_matching)!!.performClick()
        // With neither permission granted, the tap shows an explanation dialog before asking the
        // system.
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("进行缘分匹配需要取得录音、摄像头权限才能进行", ask.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        ask.findViewById<View>(R.id.tv_confirm)!!.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Both permissions go in one request, camera first.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Both refused, for good: the screen says so and offers the app's settings page.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { android.content.pm.PackageManager.PERMISSION_DENIED })
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("获取权限失败，操作无法继续执行", ShadowToast.getTextOfLatestToast())
        val settings = ShadowDialog.getLatestDialog()
        assertEquals("该操作需要取得对应权限，否则无法进行", settings.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // Confirming opens the system's app-details settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun aHeartGreetsUnlessTheDiamondsAreShort() {
        // freeToWriteTo runs while she is still the signed-in account, so it is her price that
        // drops to 0.
        val free = woman("13814001500", "心动她").also { freeToWriteTo() }
        // Women's messages cost 10 diamonds unless they set them free; he has none.
        val paid = woman("13814001501", "收费她")
        val man = registered("13814001502")
        val main = openMain()
        main.row("心动她").findViewById<View>(R.id.iv_action)!!.performClick()
        // History is keyed first by her account and then by his, and it holds the fixed greeting
        // text.
        waitUntil { ImStore.get().history[free]?.get(man)?.isNotEmpty() == true }
        assertEquals("【缘分】心动就在一瞬间，认识你很有缘。", ImStore.get().history[free]!![man]!!.first().content)
        // Once greeted, the row shows its chat icon.
        waitUntil { main.list().rowShowing("心动她")!!.findViewById<View>(R.id.iv_chat)!!.visibility == View.VISIBLE }

        Thread.sleep(1100) // the heart's one-second guard against repeated taps
        main.row("收费她").findViewById<View>(R.id.iv_action)!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text == "您的钻石余额不足，请先充值" }
        // With no diamonds for her paid messages, nothing reaches her history.
        assertTrue(ImStore.get().history[paid]?.get(man).isNullOrEmpty())
    }

    @Test
    fun aRowOpensTheProfileTheChatAndTheLiveRoomAndHelpExplains() {
        // Certification and host approval come before the live start, so the server accepts her
        // stream.
        val host = woman("13814001600", "主播她")
        TestSetup.backend().certify(host.toLong(), "主播", "110101199001011234", true)
        TestSetup.backend().approveHost(host.toLong())
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("city", "").addFormDataPart("cate", "聊天")
            .addFormDataPart("liveType", "").build()
        // Called as raw HTTP with the token now stored, which is hers because she registered last;
        // city and liveType are sent empty.
        OkHttpClient().newCall(Request.Builder().url(TestSetup.backend().baseUrl() + "app/live/startLive")
            .header("Authorization", PreferencesStore.getString2(ApiClient.TOKEN_KEY, "")).post(form).build()).execute().close()
        // Registered after the host so the live start above runs with the host's token; the price
        // is set free while she is signed in.
        val chat = woman("13814001601", "聊天她").also { freeToWriteTo() }
        registered("13814001602")
        val main = openMain()

        // A live host's action button opens the live-room proxy, with her id appended to "live" in
        // the extras.
        main.row("主播她").findViewById<View>(R.id.iv_action)!!.performClick()
        val proxy = shadowOf(main).nextStartedActivity
        assertEquals(RequestProxy::class.java.name, proxy.component!!.className)
        assertTrue(proxy.extras.toString().contains("live$host"))

        // Tapping the row itself opens her profile.
        main.row("聊天她").performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(UserInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        Thread.sleep(1100) // the one-second guard the live badge and the heart share
        // For a woman who is not live, the same button greets her; the chat icon it reveals then
        // opens the text chat.
        main.row("聊天她").findViewById<View>(R.id.iv_action)!!.performClick()
        waitUntil { main.list().rowShowing("聊天她")!!.findViewById<View>(R.id.iv_chat)!!.visibility == View.VISIBLE }
        main.list().rowShowing("聊天她")!!.findViewById<View>(R.id.iv_chat)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TextChatActivity::class.java.name, opened.component!!.className)
        assertNotNull(chat)

        // Help opens a dialog with a confirm button.
        main.findViewById<View>(R.id.tv_help)!!.performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm))
    }
}
