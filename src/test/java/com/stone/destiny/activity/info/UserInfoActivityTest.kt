/*
 * Robolectric tests of the user profile page, each starting from the main screen of a signed-in
 * account. They seed the backend through its API and its test hooks, then check what the page
 * shows and where its buttons lead. Accounts are registered, topped up, given uploads, profiles or
 * live rooms, and switched between. The helpers from ProfileSteps then open a profile, wait until
 * it has bound the server's answer, and follow started activities and dialogs. Covered cases:
 * server data on show, paid video calls, the heart, remark and block options and the two friend
 * lists, WeChat unlocking by intimacy, the own-profile edit page, and jumping into a live host's
 * room.
 */
package com.stone.destiny.activity.info

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.UserTagAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.activity.comment.CommentListActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.live.activity.RequestProxy
import com.stone.destiny.adapter.PictureListAdapter
import com.stone.destiny.adapter.UserListAdapter
import com.brideno.common.net.ApiClient as RetrofitFactory
import api.LiveApi
import api.SquareApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil

/** A profile page (UserInfoActivity) from the main screen, and what it does, against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {
    /**
     * The `data` field of the balance reply is itself a JSON string holding `diamondBal`.
     */
    private fun balance(): Int =
        JsonParser.parseString(api().getUserAccountBalance().blockingFirst().data).asJsonObject["diamondBal"].asInt

    /**
     * Sends a gift straight through the API as the signed-in account, blocking until the reply.
     * This raises intimacy without going through any dialog.
     */
    private fun sendGift(to: String, giftId: String, count: Int) {
        api().sendGift(JsonObject().apply {
            addProperty("puserId", to)
            addProperty("giftId", giftId)
            addProperty("giftCount", count)
        }).blockingFirst()
    }

    @Test
    fun aProfileFromTheHomeFeedShowsWhatTheServerHolds() {
        val her = registered("13817000001", sex = "W", userName = "山间小雨十七", age = 26)
        upload("IMAGE", "a.jpg")
        upload("IMAGE", "b.jpg")
        upload("VIDEO", "v.mp4")
        TestSetup.backend().setProfile(her.toLong(), "喜欢爬山", "杭州", 165, 50, "5000-8000", "SINGLE", "TAG_001", "TAG_011")
        // Her one post, which later shows as the profile's latest post.
        RetrofitFactory.getInstance().createService(SquareApi::class.java)
            .publishSquare("今天去爬山了", null, null, listOf(), null).blockingFirst()

        registered("13817000002")
        val main = openMain()
        val feed = main.findViewById<RecyclerView>(R.id.rv_user)
        val users = feed.adapter as UserListAdapter
        waitUntil { users.items.any { it["id"].asString == her } }
        // The feed has header rows, so her item index is shifted by the header count to get the
        // adapter position.
        tapRow(feed, users.getHeaderCount() + users.items.indexOfFirst { it["id"].asString == her })
        val profile = loaded(started(main, UserInfoActivity::class.java))

        assertEquals("山间小雨十七", profile.findViewById<TextView>(R.id.tv_name).text.toString())
        // Age and city are joined into one line with a " | " separator.
        assertEquals("26岁 | 杭州", profile.findViewById<TextView>(R.id.tv_age).text.toString())
        assertEquals("在线", profile.findViewById<TextView>(R.id.tv_state).text.toString())
        assertEquals("喜欢爬山", profile.findViewById<TextView>(R.id.tv_manifesto).text.toString())
        val tags = (profile.findViewById<RecyclerView>(R.id.tag_recyclerview).adapter as UserTagAdapter).items
        // Height, weight and income come first as labelled entries. The status and tag values she
        // set follow them.
        assertEquals(listOf("身高  |165cm", "体重  |50kg", "月收入|5000-8000", "单身", "有房", "感情专一"), tags)
        val album = profile.findViewById<RecyclerView>(R.id.albumRecycler).adapter as PictureListAdapter
        // Her avatar and the two album pictures; the video goes to the player.
        assertEquals(3, album.items.size)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.next_btn).visibility)
        // The latest post: its text, and a tap opens her posts.
        waitUntil { profile.findViewById<TextView>(R.id.tvCommentContent).text.toString() == "今天去爬山了" }
        profile.findViewById<View>(R.id.personalLayout).performClick()
        // Read without waiting, so the tap must start the post list synchronously.
        val posts = shadowOf(profile).nextStartedActivity
        assertEquals(CommentListActivity::class.java.name, posts.component!!.className)
    }

    @Test
    fun aVideoCallNeedsDiamondsThenOpensTheCallScreen() {
        val her = registered("13817000005", sex = "W", userName = "海边晚风十七")
        registered("13817000006")
        val main = openMain()
        // Camera and audio permissions are granted up front, so a permission request does not stop
        // the call.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val profile = openProfile(main, her)
        val call = profile.findViewById<View>(R.id.video_call_btn)
        // The call button only becomes clickable once the profile has loaded.
        waitUntil { call.isClickable }

        call.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_confirm)?.text?.toString() == "去充值" }
        assertEquals("已无足够钻石进行通话，请先充值", dialogText(R.id.tv_content))
        // Dismissed, so that a later lookup of the latest dialog does not find this one.
        ShadowDialog.getLatestDialog().dismiss()

        topUp(30)
        call.performClick()
        // With 30 topped up, the same tap starts the call screen instead of the recharge dialog.
        val callScreen = waitStarted(profile)
        assertEquals(CallActivity::class.java.name, callScreen.component!!.className)
    }

    /**
     * Like `started`, but returns the intent without building the activity. The peek does not
     * consume the intent; `nextStartedActivity` does.
     */
    private fun waitStarted(from: Activity): Intent {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun aHeartOpensTheChatThenRemarkAndBlockAndBothListsShowIt() {
        val her = registered("13817000003", sex = "W", userName = "晚风轻轻十七")
        val me = registered("13817000004")
        topUp(6)
        val main = openMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val profile = openProfile(main, her)
        // Before any heart there is no chat button.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.chat_btn).visibility)

        // "心动" greets her (one paid message), then the chat button takes its place.
        profile.findViewById<View>(R.id.ll_block).performClick()
        waitUntil { profile.findViewById<View>(R.id.chat_btn).visibility == View.VISIBLE }
        assertEquals(View.GONE, profile.findViewById<View>(R.id.ll_block).visibility)
        // The greeting is charged, leaving 50.
        assertEquals(50, balance())
        profile.findViewById<View>(R.id.chat_btn).performClick()
        assertEquals(TextChatActivity::class.java.name, waitStarted(profile).component!!.className)

        // A remark through the options: shown at once, and held by the server for the next visit.
        profile.findViewById<View>(R.id.remark_btn).performClick()
        // Row 2 of the options list opens the remark dialog.
        tapDialogRow(2)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_remark)!!.setText("楼下邻居")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_save)!!.performClick()
        waitUntil { profile.findViewById<TextView>(R.id.remark_name).text.toString() == "楼下邻居" }
        // A freshly opened profile shows the remark, so it came back from the server.
        assertEquals(View.VISIBLE, openProfile(main, her).findViewById<View>(R.id.remarkNameLayout).visibility)

        // Blocking her: the server holds it, and a video call is refused.
        profile.findViewById<View>(R.id.remark_btn).performClick()
        // Row 1 of the options list asks to block, and `tv_confirm` confirms it.
        tapDialogRow(1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()
        // Polls the server's black-relation query for her id until it reports 1.
        waitUntil {
            JsonParser.parseString(api().queryBlackRelation(JsonObject().apply { addProperty("blackUserId", her) })
                .blockingFirst().data).asJsonObject["blackRelation"].asInt == 1
        }
        // Waits until no dialog is showing before tapping the call button.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        profile.findViewById<View>(R.id.video_call_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "消息已发出，但被对方拒收了。您可以通过赠送礼物提示对方。" }

        // Those I hearted (我心动的) list her, and open her profile.
        tapMineEntry(main, R.id.touchedTab)
        val touched = started(main, TouchedActivity::class.java)
        val touchedList = touched.findViewById<RecyclerView>(R.id.recyclerView)
        val touchedRows = touchedList.adapter as app.adapter.FriendListAdapter
        waitUntil { touchedRows.items.isNotEmpty() }
        // Rows on this list carry the hearted user under `beckoningUserId`.
        assertEquals(listOf(her), touchedRows.items.map { it["beckoningUserId"].asString })
        tapRow(touchedList, 0)
        assertEquals(UserInfoActivity::class.java.name, waitStarted(touched).component!!.className)

        // She sees me among those who hearted her (喜欢我的), and opens my profile.
        logInAgain("13817000003")
        val hers = openMain()
        tapMineEntry(hers, R.id.belovedTab)
        val beloved = started(hers, BeLovedActivity::class.java)
        val belovedList = beloved.findViewById<RecyclerView>(R.id.Wg)
        val belovedRows = belovedList.adapter as app.adapter.FriendListAdapter
        waitUntil { belovedRows.items.isNotEmpty() }
        // On her side the same relation is keyed by `userId`, and it points at me.
        assertEquals(listOf(me), belovedRows.items.map { it["userId"].asString })
        tapRow(belovedList, 0)
        assertEquals(UserInfoActivity::class.java.name, waitStarted(beloved).component!!.className)
    }

    @Test
    fun sheSetsHerWeChatAndHeUnlocksItOnceCloseEnough() {
        val her = registered("13817000007", sex = "W", userName = "月光姑娘十七")
        val hersMain = openMain()
        var own = openProfile(hersMain, her)
        val set = own.findViewById<TextView>(R.id.set_wechat_btn)
        // The button only appears after the profile has loaded, and for her it first reads as
        // set-up.
        waitUntil { set.visibility == View.VISIBLE }
        assertEquals("设置微信", set.text.toString())

        // Her WeChat and its QR code (picked from the album, uploaded as type P), then submitted.
        set.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_wechat)!!.performClick()
        val weChatDialog = ShadowDialog.getLatestDialog()
        // `btn_tip` is clicked before the WeChat id is entered.
        weChatDialog.findViewById<View>(R.id.btn_tip)!!.performClick()
        weChatDialog.findViewById<EditText>(R.id.et_wechat)!!.setText("wx_lily")
        // The photo is written first, so the path handed back in the picker result exists.
        val photo = devicePhoto(own, "qr.jpg")
        weChatDialog.findViewById<View>(R.id.iv_add_qr_code)!!.performClick()
        val picker = shadowOf(own).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        // The picker result carries the photo's Uri string in the "file" extra. That triggers the
        // QR upload and its success toast.
        shadowOf(own).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", photo.toString()))
        waitUntil { ShadowToast.getTextOfLatestToast() == "二维码上传成功" }
        weChatDialog.findViewById<View>(R.id.btn_set_wechat)!!.performClick()
        weChatDialog.findViewById<View>(R.id.btn_submit)!!.performClick()
        // Once submitted, her own button flips to the view label.
        waitUntil { set.text.toString() == "查看微信" }

        // The intimacy needed to see it: 20.
        own = openProfile(hersMain, her)
        own.findViewById<View>(R.id.set_wechat_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_heart)!!.performClick()
        val heart = ShadowDialog.getLatestDialog()
        val ranks = heart.findViewById<RecyclerView>(R.id.rv_list)!!
        ranks.measure(0, 0)
        ranks.layout(0, 0, 1000, 2000)
        // The third rank row's heart button picks the intimacy needed, then `btn_save` stores it.
        ranks.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.btnHeart).performClick()
        heart.findViewById<View>(R.id.btn_save)!!.performClick()
        waitUntil { !heart.isShowing }

        // He has spent 120 diamonds on her (intimacy 12): the button shows, but she asks for 20.
        registered("13817000008")
        topUp(68)
        sendGift(her, "2", 6)
        val main = openMain()
        var profile = openProfile(main, her)
        val view = profile.findViewById<TextView>(R.id.set_wechat_btn)
        waitUntil { view.visibility == View.VISIBLE }
        assertEquals("查看微信", view.text.toString())
        view.performClick()
        // The dialog states the intimacy she asks for, 20, so he cannot see it yet.
        assertTrue(dialogText(R.id.tv_content).startsWith("对方设置20亲密度可查看"))

        // Past 20, it unlocks for her key count (1 key, 10 diamonds) and shows her WeChat.
        sendGift(her, "4", 1)
        // Balance taken after the extra gift, so only the unlock cost is measured.
        val before = balance()
        profile = openProfile(main, her)
        waitUntil { profile.findViewById<View>(R.id.set_wechat_btn).visibility == View.VISIBLE }
        profile.findViewById<View>(R.id.set_wechat_btn).performClick()
        val unlock = ShadowDialog.getLatestDialog()
        // The unlock dialog shows her key count as 1.
        assertEquals("1", unlock.findViewById<TextView>(R.id.tv_count)!!.text.toString())
        unlock.findViewById<View>(R.id.btn_unlock)!!.performClick()
        waitUntil { unlock.findViewById<TextView>(R.id.tv_wechat)!!.text.toString() == "wx_lily" }
        // Unlocking charges the 10 diamonds for one key.
        assertEquals(before - 10, balance())
    }

    @Test
    fun myOwnProfileOpensTheEditPage() {
        // Registered with an empty user name.
        val me = registered("13817000009", userName = "")
        val main = openMain()
        val own = openProfile(main, me)
        assertEquals(View.GONE, own.findViewById<View>(R.id.chat_btn).visibility)
        own.findViewById<View>(R.id.edit_info_btn).performClick()
        val edit = started(own, EditInfoActivity::class.java)
        // Opening the edit page finishes the profile.
        assertTrue(own.isFinishing)
        assertEquals(me, edit.findViewById<TextView>(R.id.tv_id).text.toString())
        // The name field is still not empty, even though the user name was empty.
        assertFalse(edit.findViewById<TextView>(R.id.tv_name).text.isNullOrEmpty())
    }

    @Test
    fun aLiveHostsProfileJumpsIntoHerRoom() {
        val her = registered("13817000011", sex = "W", userName = "清新花朵十七")
        // She is certified and approved as a host before starting a live room as herself.
        TestSetup.backend().certify(her.toLong(), "林小雨", "110101199001011234", true)
        TestSetup.backend().approveHost(her.toLong())
        RetrofitFactory.getInstance().createService(LiveApi::class.java).startLive(null, null, null, "聊天").blockingFirst()

        registered("13817000012")
        val main = openMain()
        val profile = openProfile(main, her)
        val live = profile.findViewById<View>(R.id.tv_liveStatus)
        // The live status shows because her room is running.
        assertEquals(View.VISIBLE, live.visibility)
        live.performClick()
        // Tapping it finishes the profile and starts the room.
        assertTrue(profile.isFinishing)
        val room = shadowOf(profile).nextStartedActivity
        assertEquals(RequestProxy::class.java.name, room.component!!.className)
        assertTrue(room.getStringExtra("channelName")!!.isNotEmpty())
    }
}
