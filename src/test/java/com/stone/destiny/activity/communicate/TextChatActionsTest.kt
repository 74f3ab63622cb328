/*
 * Robolectric tests of the chat screen's actions beyond plain text: voice clips, photos from the
 * picker and the camera, saved phrases, voice and video calls, friend requests, guard invitations
 * from the web page, the options menu, the profile link and call rating. womanAndMan registers a
 * numbered pair whose phone numbers share the test's digit, and most tests then sign in as either
 * side by those numbers to act and to check the peer's view. readyChat opens a chat only once its
 * quota and block relation have loaded, so sends are not refused on stale state. Results are read
 * from the chat's message list and from the IM store's history and friend maps.
 */
package com.stone.destiny.activity.communicate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.support.GuardJsBridge
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.fragment.rowShowing
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MultipartBody
import org.junit.After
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
import java.io.File
import java.util.concurrent.TimeUnit

/** The chat screen's other actions: voice, photo, phrases, calls, friends, guards, options, profile, rating. */
@RunWith(RobolectricTestRunner::class)
class TextChatActionsTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    /**
     * Undoes the TestScheduler handler the voice test installs, so later tests get real
     * computation timers.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** A certified woman logged in on the main screen, chatting with a man; returns the man's id. */
    private fun womanAndMan(n: Int, diamonds: Int = 0): Pair<String, String> {
        // With n = 7 the man is 13815000671 and the woman 13815000672; tests use these numbers
        // later to sign in as either side.
        val man = registered("138150006${n}1", "M", age = 33)
        // The top-up comes between the two registrations, so it goes to the man.
        if (diamonds > 0) topUp(diamonds)
        val woman = registered("138150006${n}2", "W", userName = "女${n}")
        TestSetup.backend().certify(woman.toLong(), "王女", "110101199001011234", true)
        // Both ids are returned, man first.
        return man to woman
    }

    /** The message row whose text is [text], laid out. */
    private fun row(chat: TextChatActivity, text: String, prefix: Boolean = false): View {
        val list = chat.findViewById<RecyclerView>(R.id.rv_message)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // With [prefix] set, a row also matches when its text starts with [text]; otherwise only
        // an exact match counts.
        return rows.firstOrNull { it.findViewById<TextView>(R.id.tv_content)?.text?.toString()?.let { t -> t == text || prefix && t.startsWith(text) } == true }
            ?: throw AssertionError("no row \"$text\" in " + rows.map { it.findViewById<TextView>(R.id.tv_content)?.text })
    }

    private fun listDialogRow(n: Int): View {
        // Options and source menus show as list dialogs; only the most recently shown one is used.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)!!
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        return rows.getChildAt(n)
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // The event's down and event times are both now, at (100, 900) with no meta state; only
        // the action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f, 900f, 0))
    }

    @Test
    fun aHeldVoiceClipIsSentAndAShortOneRefused() {
        val (man, _) = womanAndMan(1, diamonds = 6)
        val chat = openChat(openMain(), man).get()
        val clock = TestScheduler()
        // Installed after the chat opens, so the recorder's timing follows this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(chat.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chat.findViewById<View>(R.id.tv_send_msg).performClick()
        val talk = chat.findViewById<View>(R.id.iv_switch_input)
        touch(talk, MotionEvent.ACTION_DOWN)
        // Releasing right after pressing records too little, which is refused with a toast.
        touch(talk, MotionEvent.ACTION_UP)
        waitUntil { ShadowToast.getTextOfLatestToast() == "语音消息时长过短，无法发送" }

        touch(talk, MotionEvent.ACTION_DOWN)
        // Each of the three steps moves the clock on one second, sleeps briefly and drains the
        // main looper, so the recorder's per-second work runs before release.
        repeat(3) { clock.advanceTimeBy(1, TimeUnit.SECONDS); Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle() }
        touch(talk, MotionEvent.ACTION_UP)
        // A one-millisecond step on each check lets any pending timer finish sending the clip.
        waitUntil { clock.advanceTimeBy(1, TimeUnit.MILLISECONDS); chat.fMessageData.any { it.attachment is AudioAttachment } }
        assertTrue(ImStore.get().history[man]!!.values.flatten().any { it.attachment is AudioAttachment })
        // A tap on the clip plays it; one the player can't open is skipped and the chat stays.
        chat.findViewById<RecyclerView>(R.id.rv_message).rowShowing("【语音消息】")!!.findViewById<View>(R.id.tv_content).performClick()
        assertFalse(chat.isFinishing)
        // 语音 again closes the recorder.
        chat.findViewById<View>(R.id.tv_send_msg).performClick()
        // Draining the main looper for one second lets the recorder panel finish hiding.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.fl_recorder).visibility)
    }

    @Test
    fun aPickedPhotoIsSentAndThePeerPreviewsAndDownloadsIt() {
        val (man, woman) = womanAndMan(2, diamonds = 6)
        val chat = openChat(openMain(), man).get()
        shadowOf(chat.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/chat_photo.jpg")
        photo.parentFile!!.mkdirs()
        // A 40×30 JPEG is written where the picker result will point.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        chat.findViewById<View>(R.id.tv_location).performClick()
        // Row 1 of the source dialog opens the picker; row 0, used below, opens the camera.
        listDialogRow(1).performClick()
        val picker = shadowOf(chat).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
        waitUntil { chat.fMessageData.any { it.attachment is ImageAttachment } }
        // 拍照: the camera writes the photo where the chat asked, and it is sent too.
        shadowOf(chat.application).grantPermissions(Manifest.permission.CAMERA)
        chat.findViewById<View>(R.id.tv_location).performClick()
        listDialogRow(0).performClick()
        val camera = shadowOf(chat).nextStartedActivity
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val shot = camera.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // The camera is stood in for by writing a 30×40 PNG under the chat's external DCIM
        // directory, using the file name from the output URI it asked for.
        File(chat.getExternalFilesDir(Environment.DIRECTORY_DCIM), shot.lastPathSegment!!).outputStream()
            .use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result intent is empty because the chat already knows where it asked the photo to be
        // written.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, Intent())
        // Two images now: the picked one and the camera one.
        waitUntil { ImStore.get().history[man]!!.values.flatten().count { it.attachment is ImageAttachment } == 2 }

        // 13815000621 is the man of pair 2, who reads the photos from the woman's side.
        tang.hlcc.chuchu.signIn("13815000621")
        UserManager.applyLoginState(true)
        val back = openChat(openMain(), woman).get()
        waitUntil { back.fMessageData.any { it.attachment is ImageAttachment } }
        val list = back.findViewById<RecyclerView>(R.id.rv_message)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.iv_content) }
            .first { it?.visibility == View.VISIBLE }!!.performClick()
        assertEquals(View.VISIBLE, back.findViewById<View>(R.id.iv_preview_image).visibility)
        back.findViewById<View>(R.id.ll_send_state).performClick()
        // Tapping the send-state bar hides ll_operation while the preview stays open.
        waitUntil { back.findViewById<View>(R.id.ll_operation).visibility == View.GONE }
        // Tapping the preview closes it and its bar.
        back.findViewById<View>(R.id.iv_preview_image).performClick()
        assertEquals(View.GONE, back.findViewById<View>(R.id.iv_preview_image).visibility)
        assertEquals(View.GONE, back.findViewById<View>(R.id.ll_send_state).visibility)
    }

    @Test
    fun aSavedGreetingPhraseIsSent() {
        val (man, _) = womanAndMan(3, diamonds = 6)
        val api = ApiClient.getApiService(androidx.test.core.app.ApplicationProvider.getApplicationContext(), false)!!
        api.setUsersDefaultWords(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", "TEXT").addFormDataPart("word", "很高兴认识你").build().parts).blockingFirst()
        val chat = openChat(openMain(), man).get()
        val phrases = chat.findViewById<RecyclerView>(R.id.view_phrase_list)
        // At least two phrases must load, the one saved above and at least one more.
        waitUntil { phrases.adapter!!.itemCount >= 2 }
        phrases.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY))
        // The layout's 3000×300 bounds differ from the measured size; they are what lets the list
        // create its phrase chips.
        phrases.layout(0, 0, 3000, 300)
        (0 until phrases.childCount).map { phrases.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.phraseText)?.text == "很高兴认识你" }.performClick()
        waitUntil { ImStore.get().history[man]!!.values.flatten().any { it.content == "很高兴认识你" } }
    }

    @Test
    fun aVoiceAndAVideoCallOpenTheCallScreen() {
        val (man, _) = womanAndMan(4, diamonds = 30)
        val chat = openChat(openMain(), man).get()
        shadowOf(chat.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        chat.findViewById<View>(R.id.tv_audio_call).performClick()
        waitUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        // The call type travels as a Serializable extra, compared through its string form.
        assertEquals("VOICE", shadowOf(chat).nextStartedActivity.getSerializableExtra("call_type").toString())
        chat.findViewById<View>(R.id.tv_video_call).performClick()
        waitUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        assertEquals("VIDEO", shadowOf(chat).nextStartedActivity.getSerializableExtra("call_type").toString())
    }

    @Test
    fun aFriendRequestIsAcceptedOrRefused() {
        val (man, woman) = womanAndMan(5, diamonds = 6)
        val other = registered("13815000653", "W", userName = "女友")
        TestSetup.backend().certify(other.toLong(), "李女", "110101199001011235", true)
        // Both women ask the man.
        for (phone in listOf("13815000653", "13815000652")) {
            tang.hlcc.chuchu.signIn(phone)
            UserManager.applyLoginState(true)
            val chat = openChat(openMain(), man).get()
            chat.findViewById<View>(R.id.tv_add_friend).performClick()
            waitUntil { chat.fMessageData.any { it.content == TextChatActivity.FRIEND_REQUEST_TAG } }
        }
        // 13815000651 is the man, who answers both requests.
        tang.hlcc.chuchu.signIn("13815000651")
        UserManager.applyLoginState(true)
        val main = openMain()
        val accept = openChat(main, woman).get()
        waitUntil { accept.fMessageData.any { it.content == TextChatActivity.FRIEND_REQUEST_TAG } }
        row(accept, "【您收到了一条好友申请】").findViewById<View>(R.id.tv_accept).performClick()
        waitUntil { ImStore.get().friends[man]?.contains(woman) == true }
        // Accepting makes the friendship mutual in the store.
        assertTrue(ImStore.get().friends[woman]!!.contains(man))

        val refuse = openChat(main, other).get()
        waitUntil { refuse.fMessageData.any { it.content == TextChatActivity.FRIEND_REQUEST_TAG } }
        row(refuse, "【您收到了一条好友申请】").findViewById<View>(R.id.tv_refuse).performClick()
        // != true also counts a missing request entry as removed.
        waitUntil { ImStore.get().friendRequests[man]?.contains(other) != true }
        assertFalse(ImStore.get().friends[man]!!.contains(other))
    }

    @Test
    fun aGuardInvitationFromThePageReachesThePeer() {
        val (man, woman) = womanAndMan(6, diamonds = 68)
        val chat = openChat(openMain(), man).get()
        chat.findViewById<View>(R.id.iv_web_logo).performClick()
        val page = chat.findViewById<WebView>(R.id.wv_view)
        assertTrue(shadowOf(page).lastLoadedUrl.isNotEmpty())
        // The page asks the app to invite the man to guard her for 7 days.
        (shadowOf(page).getJavascriptInterface("destiny") as GuardJsBridge.WebJsHandler).doGuard("{\"isActive\":0,\"day\":7,\"key\":520}")
        waitUntil { ImStore.get().history[man]!!.values.flatten().any { it.content.startsWith(TextChatActivity.GUARD_INVITE_TAG) } }

        // He accepts it in his chat: 7 days bought on the server (700 of his 760 diamonds), and she is told.
        val his = readyChat("13815000661", woman, payer = man, blocked = 0)
        waitUntil { his.fMessageData.any { it.content.startsWith(TextChatActivity.GUARD_INVITE_TAG) } }
        row(his, "【对方邀请您", prefix = true).findViewById<View>(R.id.tv_accept).performClick()
        waitUntil { ImStore.get().history[woman]!![man]!!.any { it.content.startsWith(TextChatActivity.GUARD_CONDUCT_TAG) } }
        val api = ApiClient.getApiService(his, false)!!
        // The guard totals are read back from the server as the man.
        val guards = com.google.gson.JsonParser.parseString(api.getGuardSelect(JsonObject().apply { addProperty("guardUserId", woman) })
            .blockingFirst().data).asJsonObject
        assertEquals(7, guards["iGuardYou"].asJsonObject["guardTotalDay"].asInt)
    }

    /**
     * A chat as [phone] sees it once its opening queries have answered: the peer's quota (until then the
     * app holds the last chat's, or none, and refuses with "已无钻石…") and the block relation.
     */
    private fun readyChat(phone: String, peer: String, payer: String, blocked: Int): TextChatActivity {
        tang.hlcc.chuchu.signIn(phone)
        UserManager.applyLoginState(true)
        // A fresh, empty quota object replaces the one left from the previous chat, so the wait
        // below can only end on this chat's answer.
        UserManager.setAvailableCommunication(com.stone.destiny.network.UserAvailableCommunication())
        val chat = openChat(openMain(), peer).get()
        // The block relation lives in a private field, read by reflection on each check.
        val relation = TextChatActivity::class.java.getDeclaredField("blockCount").apply { isAccessible = true }
        // The chat is ready only when the quota names [payer] and blockCount equals [blocked]; in
        // the options test, after the man blocks, his side reads 1 and hers 2.
        waitUntil { UserManager.getAvailableCommunication().voiceCUserId.toString() == payer && relation.getInt(chat) == blocked }
        return chat
    }

    private fun say(chat: TextChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.p5).setText(text)
        // The text entered in p5 is sent by clicking tv_cancel.
        chat.findViewById<View>(R.id.tv_cancel).performClick()
    }

    /** The options menu's block (or unblock) row, confirmed. */
    private fun toggleBlock(chat: TextChatActivity, toast: String) {
        chat.findViewById<View>(R.id.iv_clear_msg).performClick()
        // Row 1 of the options menu is the block row, which reads as unblock once blocked.
        listDialogRow(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun theOptionsMenuClearsBlocksAndRemarks() {
        val (man, woman) = womanAndMan(7, diamonds = 6)
        val chat = readyChat("13815000672", man, payer = man, blocked = 0)
        say(chat, "第一句")
        waitUntil { chat.fMessageData.any { it.content == "第一句" } }

        // Remark
        chat.findViewById<View>(R.id.iv_clear_msg).performClick()
        // Row 2 of the options menu is the remark row.
        listDialogRow(2).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_remark).setText("老王")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_save).performClick()
        waitUntil { UserManager.getRemark(man) == "老王" }

        // Clear the history
        chat.findViewById<View>(R.id.iv_clear_msg).performClick()
        // Row 5 of the options menu clears the history, after confirming.
        listDialogRow(5).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { chat.fMessageData.none { it.content == "第一句" } }

        // The man blocks her: her next message is refused with the tip.
        toggleBlock(readyChat("13815000671", woman, payer = man, blocked = 0), "添加成功")
        say(readyChat("13815000672", man, payer = man, blocked = 2), "还在吗")
        // orEmpty guards messages with no text, such as attachments, before the prefix check.
        waitUntil { ImStore.get().history[woman]!![man]!!.any { it.content.orEmpty().startsWith("温馨提示：消息已发出，但被对方拒收了") } }
        // The refused message never reaches his side.
        assertTrue(ImStore.get().history[man]!!.values.flatten().none { it.content == "还在吗" })

        // He unblocks her (the menu offers 取消拉黑 now): her message reaches him.
        toggleBlock(readyChat("13815000671", woman, payer = man, blocked = 1), "移除成功")
        say(readyChat("13815000672", man, payer = man, blocked = 0), "又来了")
        waitUntil { ImStore.get().history[man]!!.values.flatten().any { it.content == "又来了" } }
    }

    @Test
    fun theProfileOpensFromTheAvatarAndTheLastCallIsRated() {
        val (man, woman) = womanAndMan(8, diamonds = 30)
        // A voice call between them ended; the chat opens with its channel.
        tang.hlcc.chuchu.signIn("13815000681")
        val api = ApiClient.getApiService(androidx.test.core.app.ApplicationProvider.getApplicationContext(), false)!!
        val channel = com.google.gson.JsonParser.parseString(api.getAudioVideoToken(JsonObject().apply { addProperty("acceptId", woman) })
            .blockingFirst().data).asJsonObject["channelName"].asString
        api.createVideoConnection(JsonObject().apply { addProperty("channelName", channel); addProperty("type", "VOI") }).blockingFirst()
        tang.hlcc.chuchu.signIn("13815000682")
        UserManager.applyLoginState(true)
        val main = openMain()
        var opened = false
        // The chat is started from the user-info callback, which may run later; the opened flag
        // lets the test wait for it.
        UserManager.fetchUserInfoBatch(mutableListOf(man), 0, { users, _ ->
            opened = true
            main.startActivity(Intent(main, TextChatActivity::class.java).putExtra("info", users.first()).putExtra("channel_name", channel))
        })
        waitUntil { opened }
        // He wrote to her after the call.
        val note = com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(woman, com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "聊得开心").apply { fromAccount = man }
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService::class.java).sendMessage(note, false)
        // The chat is built from the recorded intent, which carries the call's channel name, so it
        // opens with the rating dialog.
        val chat = org.robolectric.Robolectric.buildActivity(TextChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<View>(R.id.tv_conversation_5).performClick()
        rating.findViewById<View>(R.id.tv_appearance_4).performClick()
        // The dialog closes once both scores are chosen, and a success toast follows.
        waitUntil { !rating.isShowing }
        waitUntil { ShadowToast.getTextOfLatestToast() == "评价成功" }

        waitUntil { chat.fMessageData.any { it.content == "聊得开心" } }
        // The left avatar on the man's message row opens his profile.
        row(chat, "聊得开心").findViewById<View>(R.id.iv_avatar_left).performClick()
        waitUntil { shadowOf(chat).peekNextStartedActivity() != null }
        assertEquals(UserInfoActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }
}
