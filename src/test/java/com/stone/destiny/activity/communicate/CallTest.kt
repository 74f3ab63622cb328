package com.stone.destiny.activity.communicate

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.stone.destiny.network.ApiClient
import com.stone.destiny.service.CallService
import com.stone.destiny.service.MessageService
import app.support.PreferencesStore
import android.app.NotificationManager
import android.widget.TextView
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.ImStore
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import io.agora.rtc2.RtcEngine
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.topUp
import tang.hlcc.chuchu.waitUntil
import tang.hlcc.chuchu.WalletTest.Companion.row

/** The device's ringtones (one), which the call screens' ringtone is taken from; MediaStore's provider stands in. */
class Ringtones : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        android.database.MatrixCursor(projection ?: arrayOf("_id")).apply {
            addRow(projection?.map { if (it == "_id") 1L else "ring" } ?: listOf(1L))
        }
    override fun getType(uri: android.net.Uri) = "audio/ogg"
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = null
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Voice and video calls between two accounts of this process, from the chat and the profile. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val api get() = ApiClient.getApiService(app, false)!!

    /** Services this test runs; the system destroys what is left of them after each test. */
    private val services = ArrayList<org.robolectric.android.controller.ServiceController<*>>()

    /** RxJava's clock, which the call timers run on (set by the tests that drive them). */
    private val clock = io.reactivex.schedulers.TestScheduler()

    /** Call screens this test opened; closed after it (their companion's peer id outlives them). */
    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<CallActivity>>()

    private fun callScreen(intent: Intent) = Robolectric.buildActivity(CallActivity::class.java, intent).setup().also { screens.add(it) }

    private fun close(screen: org.robolectric.android.controller.ActivityController<CallActivity>) {
        if (screens.remove(screen)) screen.pause().stop().destroy()
    }

    @org.junit.After
    fun stopServices() {
        screens.toList().forEach { close(it) }
        services.toList().forEach { stop(it) }
        io.reactivex.plugins.RxJavaPlugins.reset()
    }

    /** The system stops a service (after stopService, stopSelf, or the device going to another account). */
    private fun stop(service: org.robolectric.android.controller.ServiceController<*>) {
        if (services.remove(service)) service.destroy()
    }

    private fun <T : android.app.Service> run(type: Class<T>, intent: Intent?) =
        Robolectric.buildService(type, intent).create().also { services.add(it) }

    @org.junit.Before
    fun ringtones() {
        Robolectric.setupContentProvider(Ringtones::class.java, "media")
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    private fun nimUser(id: String) = NIMClient.getService(UserService::class.java).getUserInfo(id)!!

    /** The logged-in account's IM profile, which the app's own server would register with the IM cloud. */
    private fun imProfile(name: String, sex: String) {
        NIMClient.getService(UserService::class.java).updateUserInfo(mapOf(
            UserInfoFieldEnum.Name to name,
            UserInfoFieldEnum.GENDER to if (sex == "M") 1 else 2,
            UserInfoFieldEnum.EXTEND to "{\"age\":30}"))
    }

    /** A registered user on the main screen, with the IM profile the server would give it. */
    private fun user(phone: String, sex: String, name: String): String {
        val id = registered(phone, sex = sex, userName = name)
        openMain()
        waitUntil { ImStore.get().account == id }
        imProfile(name, sex)
        return id
    }

    /** The account of [phone] logged in again on this device, on its main screen with its message service running. */
    private fun logIn(phone: String, id: String) {
        signIn(phone)
        UserManager.applyLoginState(true)
        openMain()
        runMessageService()
        waitUntil { ImStore.get().account == id }
    }

    private fun runMessageService() = run(MessageService::class.java, startedService(MessageService::class.java)).startCommand(0, 1)

    /** A call signal from [from]'s device, as its UserManager.sendIMMessage sends it: the text in a custom message, kept by neither side. */
    private fun signalFrom(from: String, to: String, text: String, kept: Boolean = false) {
        val message = MessageBuilder.createCustomMessage(to, SessionTypeEnum.P2P, text, null).apply {
            fromAccount = from
            remoteExtension = mapOf("msg_type" to if (text.startsWith("<[call_matching]>")) "msg_type_matching" else "msg_type_call")
            if (!kept) config = CustomMessageConfig().apply { enableHistory = false; enablePersist = false; enableRoaming = false; enableUnreadCount = false }
        }
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
    }

    /** The signals [account]'s device has received. */
    private fun signalsTo(account: String) = synchronized(ImStore.get()) { ImStore.get().signals[account].orEmpty().map { it.content } }

    /** Requests of another account's app (its login token), this device's own login kept. */
    private fun <T> asAccount(token: String, requests: () -> T): T {
        val own = PreferencesStore.getString2(ApiClient.TOKEN_KEY, "")
        PreferencesStore.putString(ApiClient.TOKEN_KEY, token)
        try { return requests() } finally { PreferencesStore.putString(ApiClient.TOKEN_KEY, own) }
    }

    private fun json(data: String?) = com.google.gson.JsonParser.parseString(data).asJsonObject

    /** The next activity of this class that the app started. */
    private fun startedActivity(type: Class<*>): Intent {
        var found: Intent? = null
        waitUntil {
            while (found == null) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.component?.className == type.name) found = intent
            }
            found != null
        }
        return found!!
    }

    /** The call service the screen started, run as the system runs it. */
    private fun callService(): org.robolectric.android.controller.ServiceController<CallService> {
        var intent: Intent? = null
        waitUntil { intent = intent ?: startedService(CallService::class.java); intent != null }
        return run(CallService::class.java, intent).startCommand(0, 1)
    }

    /** Runs RxJava's clock on by [seconds], a half second at a time (a countdown takes its next step on an io thread). */
    private fun passTime(seconds: Int) = repeat(seconds * 2) {
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }

    /** Runs RxJava's clock in steps of a second until [done] holds. */
    private fun tickUntil(done: () -> Boolean) = waitUntil(60000) {
        if (done()) true else { clock.advanceTimeBy(1, TimeUnit.SECONDS); false }
    }

    private fun chatWith(peer: String): TextChatActivity {
        val intent = Intent(app, TextChatActivity::class.java).putExtra("info", nimUser(peer))
        return Robolectric.buildActivity(TextChatActivity::class.java, intent).setup().get()
    }

    /** The last start of a service of this class since the previous look, as the system would run it. */
    private fun startedService(type: Class<*>): Intent? {
        var found: Intent? = null
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return found
            if (intent.component?.className == type.name) found = intent
        }
    }

    @Test
    fun aManCallsAWomanFromTheChat() {
        val woman = user("13816000002", "W", "Lily")
        val man = user("13816000001", "M", "Tom")
        topUp(6)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = chatWith(woman)
        chat.findViewById<View>(R.id.tv_audio_call).performClick()
        waitUntil { shadowOf(chat).peekNextStartedActivity() != null }
        val callIntent = shadowOf(chat).nextStartedActivity
        assertEquals(CallActivity::class.java.name, callIntent.component!!.className)
        val channel = callIntent.getStringExtra(CallActivity.EXTRA_CHANNEL)!!
        assertEquals("local-replacement-$channel", callIntent.getStringExtra(CallActivity.EXTRA_TOKEN))

        val call = callScreen(callIntent).get()
        val serviceIntent = startedService(CallService::class.java)!!
        assertEquals("local-replacement-$channel", serviceIntent.getStringExtra("token"))
        assertTrue(serviceIntent.getBooleanExtra("initiator", false))
        run(CallService::class.java, serviceIntent).startCommand(0, 1)
        assertTrue(CallService.activityVisible)
        assertEquals(channel, CallService.mCurrentChannelName)
        assertEquals(man, UserManager.getUserInfoOrLoad()!!.id)
        // A second call while this one rings is refused on the spot.
        chat.findViewById<View>(R.id.tv_audio_call).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "无法同时进行多场通话，请先结束当前通话" }
        assertEquals(null, shadowOf(chat).nextStartedActivity)

        // Hanging up before an answer cancels the call.
        call.findViewById<View>(R.id.ivHangup).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消通话" }
        waitUntil { call.isFinishing }
    }

    @Test
    fun aWomanAnswersAVoiceCallInHerChatTalksAndHangsUp() {
        val woman = user("13816000012", "W", "Amy")
        val man = user("13816000011", "M", "Ken")
        topUp(6)
        // The man's app starts the call (its token and channel from the server) and joins the channel.
        val call = json(api.getAudioVideoToken(JsonObject().apply { addProperty("acceptId", woman) }).blockingFirst().data)
        val channel = call["channelName"].asString
        RtcEngine.remoteUser(channel, man.toInt(), true)

        // Her phone, her chat with him open: his invitation opens the call screen, ringing.
        logIn("13816000012", woman)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chatWith(man)
        signalFrom(man, woman, "<[call_start]> VOICE $channel ${call["resultToken"].asString}")
        val screen = callScreen(startedActivity(CallActivity::class.java))
        val ringing = screen.get()
        assertEquals("Ken", ringing.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals("邀请您语音通话...", ringing.findViewById<TextView>(R.id.tv_time).text.toString())

        // She answers: the service joins with the channel's token, meets him there and reports the connection; the timer runs.
        ringing.findViewById<View>(R.id.ivAnswer).performClick()
        val service = callService()
        assertFalse(CallService.initiator)
        assertEquals(channel, CallService.mCurrentChannelName)
        val duration = ringing.findViewById<TextView>(R.id.durationTime)
        tickUntil { duration.text.toString() == "通话时长 00:02" }
        assertEquals(CallActivity.ConnectState.FINISHED, CallService.callState)

        // Too early for video; speaker and microphone off.
        ringing.findViewById<View>(R.id.tv_to_video).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请勿在刚建立语音通话时立刻切换至视频通话" }
        ringing.findViewById<View>(R.id.tv_speakerphone).performClick()
        ringing.findViewById<View>(R.id.tv_microphone).performClick()
        assertEquals("扬声器已关", ringing.findViewById<TextView>(R.id.tv_speakerphone).text.toString())
        assertEquals("麦克风已关", ringing.findViewById<TextView>(R.id.tv_microphone).text.toString())
        waitUntil { CallService.isSpeakerphoneOn == false && CallService.isMicrophoneOn == false }

        // She minimises the call to the floating window (overlay allowed) and taps it back: the call goes on.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        ringing.findViewById<View>(R.id.ivMinimize).performClick()
        assertTrue(ringing.isFinishing)
        close(screen)
        tickUntil { overlay(R.id.tv_voice)?.findViewById<TextView>(R.id.tv_voice)?.text?.startsWith("00:0") == true }
        overlay(R.id.tv_voice)!!.performClick()
        val back = callScreen(startedActivity(CallActivity::class.java))
        val again = back.get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tv_speakerphone).visibility)
        assertEquals("扬声器已关", again.findViewById<TextView>(R.id.tv_speakerphone).text.toString())
        assertTrue(overlay(R.id.tv_voice) == null)

        // She hangs up: the call is settled (his minute charged), he gets the end-of-call message, the screen closes.
        again.findViewById<View>(R.id.ivHangup).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已结束通话" }
        tickUntil { again.isFinishing }
        stop(service)
        waitUntil {
            ImStore.get().history[man]?.get(woman).orEmpty().any { it.content.startsWith("<[call_voice_end]> FINISHED 00:0") }
        }
        val after = json(api.getAvailableDuration(JsonObject().apply { addProperty("puserId", man) }).blockingFirst().data)
        assertEquals(0, after["data"].asJsonObject["voiceAvailable"].asInt)
        close(back)
    }

    /** A voice call he starts from his chat with her, answered on her phone: the two accounts, her token, the channel, his screen and service. */
    private data class Answered(val woman: String, val womanToken: String, val man: String, val channel: String,
        val screen: org.robolectric.android.controller.ActivityController<CallActivity>,
        val service: org.robolectric.android.controller.ServiceController<CallService>)

    /** He (diamonds of [yuan] bought) calls her from the chat; [ringing] is done on his screen before her app answers. */
    private fun answeredVoiceCall(womanPhone: String, manPhone: String, yuan: Int, ringing: (CallActivity) -> Unit = {}): Answered {
        val woman = user(womanPhone, "W", "W" + womanPhone.takeLast(2))
        val womanToken = PreferencesStore.getString2(ApiClient.TOKEN_KEY, "")
        val man = user(manPhone, "M", "M" + manPhone.takeLast(2))
        runMessageService()
        topUp(yuan)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chatWith(woman).findViewById<View>(R.id.tv_audio_call).performClick()
        val callIntent = startedActivity(CallActivity::class.java)
        val channel = callIntent.getStringExtra(CallActivity.EXTRA_CHANNEL)!!
        val screen = callScreen(callIntent)
        val service = callService()
        ringing(screen.get())
        // Her app answers: its token for the channel, it reports the connection and joins.
        asAccount(womanToken) {
            api.getAudioVideoToken(JsonObject().apply { addProperty("channelName", channel) }).blockingFirst()
            api.createVideoConnection(JsonObject().apply {
                addProperty("channelName", channel); addProperty("type", "VOI")
                addProperty("videoCreateTimeStamp", System.currentTimeMillis())
            }).blockingFirst()
        }
        RtcEngine.remoteUser(channel, woman.toInt(), true)
        return Answered(woman, womanToken, man, channel, screen, service)
    }

    @Test
    fun aManCallsSheAnswersOnHerPhoneAndHisDiamondsRunOut() {
        // One voice minute of hers (50 diamonds).
        val (woman, _, _, channel, screen, service) = answeredVoiceCall("13816000014", "13816000013", 6)
        // Her phone got the invitation.
        assertTrue(signalsTo(woman).contains("<[call_start]> VOICE $channel local-replacement-$channel"))
        // One minute left from the start: the warning; at the minute, the arrears hang-up with its settlement and notice.
        tickUntil { ShadowToast.getTextOfLatestToast() == "您目前剩余的钻石，所能支撑的通话时长已不足一分钟。" }
        tickUntil { shadowOf(service.get()).isStoppedBySelf }
        waitUntil { ShadowToast.getTextOfLatestToast() == "本次通话因钻石不足而强制中断" }
        val notices = shadowOf(app.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(notices.allNotifications.any { shadowOf(it).contentTitle == "通话已结束" })
        tickUntil { screen.get().isFinishing }
        stop(service)
        // A man is taken to the text chat with her.
        assertEquals(woman, (startedActivity(TextChatActivity::class.java).getSerializableExtra("info") as com.netease.nimlib.sdk.uinfo.model.NimUserInfo).account)
        waitUntil {
            json(api.getAvailableDuration(JsonObject().apply { addProperty("puserId", woman) }).blockingFirst().data)["accountInfoDTO"].asJsonObject["diamondBal"].asInt == 10
        }
        close(screen)
    }

    /** His diamonds on the server. */
    private fun diamonds(peer: String) =
        json(api.getAvailableDuration(JsonObject().apply { addProperty("puserId", peer) }).blockingFirst().data)["accountInfoDTO"].asJsonObject["diamondBal"].asInt

    @Test
    fun aManSendsAGiftInTheCallAndSwitchesToVideoAfterFiveSeconds() {
        val (woman, _, man, _, screen, service) = answeredVoiceCall("13816000026", "13816000025", 30)
        val call = screen.get()
        val duration = call.findViewById<TextView>(R.id.durationTime)
        tickUntil { duration.text.toString() == "通话时长 00:06" }

        // A rose (10 diamonds) from the gift panel: paid on the server, and her phone gets the gift message.
        val before = diamonds(woman)
        call.findViewById<View>(R.id.llGift).performClick()
        val gifts = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_gift)
        waitUntil { gifts.adapter!!.itemCount > 1 }
        gifts.measure(0, 0)
        gifts.layout(0, 0, 1000, 5000)
        (0 until gifts.childCount).map { gifts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_gift_name)?.text == "玫瑰" }.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { ImStore.get().history[woman]?.get(man).orEmpty().any { it.content.startsWith("<[message_gift]> ") } }
        assertEquals(before - 10, diamonds(woman))

        // After 5 s he switches to video (camera allowed): the voice minute is settled, her phone gets the switch, his screen goes to video.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        call.findViewById<View>(R.id.tv_to_video).performClick()
        waitUntil { signalsTo(woman).contains("<[call_switch]> false $man $man") }
        waitUntil { CallService.callType == CallActivity.CallType.VIDEO && call.findViewById<View>(R.id.tv_facing).visibility == View.VISIBLE }
        assertEquals(View.GONE, call.findViewById<View>(R.id.tv_to_video).visibility)
        assertEquals(before - 60, diamonds(woman))

        call.findViewById<View>(R.id.ivHangup).performClick()
        tickUntil { call.isFinishing }
        stop(service)
        close(screen)
    }

    /**
     * After 5 s of the answered call she switches to video on her phone: her app settles the voice minute with the switch
     * and sends the switch as CallActivity.sendSwitchCallFrom does, the payer the settlement named.
     */
    private fun herSwitchToVideo(call: Answered): CallActivity {
        val screen = call.screen.get()
        tickUntil { screen.findViewById<TextView>(R.id.durationTime).text.toString() == "通话时长 00:06" }
        val settled = json(asAccount(call.womanToken) {
            api.audioAndVideoSettlement(JsonObject().apply {
                addProperty("originatorId", call.man); addProperty("acceptId", call.woman); addProperty("type", "VOI")
                addProperty("videoEndTimeStamp", System.currentTimeMillis()); addProperty("availableDurationFlag", "1")
                addProperty("lastMinuteFlag", 0); addProperty("turnToVideoFlag", 1); addProperty("balanceFlag", 0)
            }).blockingFirst().data
        })
        signalFrom(call.woman, call.man, "<[call_switch]> ${settled["videoFlag"].asInt == 1} ${call.woman} ${settled["videoCUserId"].asString}")
        // His screen turns to video and, without his camera, asks for it.
        waitUntil { screen.findViewById<View>(R.id.tv_facing).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_to_video).visibility)
        assertEquals("对方切换通话至视频通话，此时需要相机权限才能进行",
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(CallActivity.CallType.VOICE, CallService.callType)
        return screen
    }

    @Test
    fun aManTopsUpWhileHisCallRingsTakesHerSwitchToVideoSwapsTheViewsAndGuardsHer() {
        // While his call rings he tops up from its recharge entry: unpaid first, then paid (the test marks the order, as the provider would).
        val answered = answeredVoiceCall("13816000032", "13816000031", 30) { ringing ->
            ringing.findViewById<View>(R.id.tvRecharge).performClick()
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            val tiers = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_top_up)
            waitUntil { tiers.adapter!!.itemCount == 3 }
            tiers.row(0).findViewById<View>(R.id.itemLayout).performClick()
            dialog.findViewById<View>(R.id.btn_alipay).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Alipay is not available in this build: payment cancelled" }
            assertTrue(dialog.isShowing)
            com.alipay.sdk.app.PayTask.setPayerForTest { order ->
                assertTrue(tang.hlcc.chuchu.TestSetup.backend().markOrderPaid(order.substringAfter("out_trade_no=").substringBefore('&')))
                mapOf("resultStatus" to "9000")
            }
            try {
                dialog.findViewById<View>(R.id.btn_alipay).performClick()
                waitUntil { !dialog.isShowing }
            } finally {
                com.alipay.sdk.app.PayTask.setPayerForTest(null)
            }
        }
        val (woman, _, man, _, screen, service) = answered
        assertEquals(330 + 60, diamonds(woman)) // the first top-up's 300 with its bonus, and the tier of 6 yuan
        val call = herSwitchToVideo(answered)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.tv_gift_bottom).visibility)
        // Asked for the camera, he refuses first: the code's message, and the call stays voice.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val asked = shadowOf(call).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        waitUntil { ShadowToast.getTextOfLatestToast() == "获取权限失败，操作无法继续执行" }
        assertEquals(CallActivity.CallType.VOICE, CallService.callType)
        // Allowed: his service goes to video, his camera and her picture in the two frames; the voice minute was charged.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        val local = call.findViewById<android.view.ViewGroup>(R.id.flLocalView)
        val remote = call.findViewById<android.view.ViewGroup>(R.id.flRemoteView)
        waitUntil { CallService.callType == CallActivity.CallType.VIDEO && local.childCount == 1 && remote.childCount == 1 }
        assertEquals(340, diamonds(woman))

        // Tapping the small frame swaps the two frames' places.
        val (localPlace, remotePlace) = local.layoutParams to remote.layoutParams
        local.performClick()
        assertTrue(local.layoutParams === remotePlace && remote.layoutParams === localPlace)

        // The guard page over the call: he guards her for a day (100 diamonds), then invites her to guard him for 7.
        call.findViewById<View>(R.id.llRefresh).performClick()
        val page = call.findViewById<android.webkit.WebView>(R.id.wv_view)
        assertEquals("http://www.company.example/homepage/guard.html", shadowOf(page).lastLoadedUrl)
        val bridge = shadowOf(page).getJavascriptInterface("destiny") as app.support.GuardJsBridge.WebJsHandler
        bridge.doGuard("{\"isActive\":1,\"day\":1,\"key\":100}")
        waitUntil { ImStore.get().history[woman]?.get(man).orEmpty().any { it.content.startsWith("<[guard_conduct]> true 1") } }
        assertEquals(240, diamonds(woman))
        bridge.doGuard("{\"isActive\":0,\"day\":7,\"key\":700}")
        waitUntil { ImStore.get().history[woman]?.get(man).orEmpty().any { it.content == "<[guard_invite]> false 7" } }
        assertEquals(listOf("送出守护1天", "您邀请对方守护7天"), (call.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvTextList).adapter as app.adapter.TextListAdapter).items)

        call.findViewById<View>(R.id.ivHangup).performClick()
        tickUntil { call.isFinishing }
        stop(service)
        close(screen)
    }

    @Test
    fun aManWhoRefusesTheCameraForHerSwitchToVideoHangsUp() {
        val answered = answeredVoiceCall("13816000034", "13816000033", 30)
        val call = herSwitchToVideo(answered)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已结束通话" }
        waitUntil { ImStore.get().history[answered.woman]?.get(answered.man).orEmpty().any { it.content.startsWith("<[call_video_end]> FINISHED 00:0") } }
        tickUntil { call.isFinishing }
        stop(answered.service)
        close(answered.screen)
    }

    @Test
    fun aWomanInAVideoCallOpensTheBeautyPanel() {
        val woman = user("13816000036", "W", "Uma")
        val man = user("13816000035", "M", "Vic")
        topUp(30)
        val call = json(api.getAudioVideoToken(JsonObject().apply { addProperty("acceptId", woman) }).blockingFirst().data)
        val channel = call["channelName"].asString
        RtcEngine.remoteUser(channel, man.toInt(), true)
        logIn("13816000036", woman)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        chatWith(man)
        signalFrom(man, woman, "<[call_start]> VIDEO $channel ${call["resultToken"].asString}")
        val screen = callScreen(startedActivity(CallActivity::class.java))
        val answering = screen.get()
        answering.findViewById<View>(R.id.ivAnswer).performClick()
        val service = callService()
        tickUntil { answering.findViewById<TextView>(R.id.durationTime).text.toString() == "通话时长 00:01" }
        answering.findViewById<View>(R.id.tv_beauty).performClick()
        val panel = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val tabs = panel.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_tab)
        assertEquals(listOf("美颜", "微整形", "腮红", "滤镜"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab).text.toString() })
        assertEquals(View.GONE, answering.findViewById<View>(R.id.llBeauty).visibility)
        stop(service)
        close(screen)
    }

    /** The call notice over the screen (shown when the overlay permission is not granted). */
    private fun callNotice() = com.stone.destiny.utils.DialogHelper::class.java.getDeclaredField("snackbar")
        .apply { isAccessible = true }.get(null) as com.google.android.material.snackbar.Snackbar?

    @Test
    fun withoutTheOverlayACallRingsInANoticeAndAnsweringAsksForThePermissions() {
        val woman = user("13816000028", "W", "Pia")
        val man = user("13816000027", "M", "Quin")
        val channel = newChannel(woman)
        logIn("13816000028", woman)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        signalFrom(man, woman, "<[call_start]> VIDEO $channel local-replacement-$channel")
        tickUntil { callNotice()?.view?.findViewById<View>(R.id.iv_agree) != null }
        val notice = callNotice()!!.view
        try { answerFromTheNotice(notice, man, channel) } finally { com.stone.destiny.utils.DialogHelper.dismissCallNotice(false, false) }
    }

    private fun answerFromTheNotice(notice: View, man: String, channel: String) {
        assertEquals("Quin", notice.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals("邀请您视频通话", notice.findViewById<TextView>(R.id.tv_message).text.toString())

        // Answering from the notice without camera and microphone opens the call screen instead.
        notice.findViewById<View>(R.id.iv_agree).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "缺少权限，无法直接接听通话" }
        val screen = callScreen(startedActivity(CallActivity::class.java))
        val ringing = screen.get()
        // Answering there explains, then asks for both.
        ringing.findViewById<View>(R.id.ivAnswer).performClick()
        val explained = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals("接听视频通话需要取得录音、摄像头权限才能进行", explained.findViewById<TextView>(R.id.tv_content).text.toString())
        explained.findViewById<View>(R.id.tv_confirm).performClick()
        val asked = shadowOf(ringing).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Refused: the code's message and the way to the settings; nothing joins.
        val denied = android.content.pm.PackageManager.PERMISSION_DENIED
        ringing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(denied, denied))
        waitUntil { ShadowToast.getTextOfLatestToast() == "获取权限失败，操作无法继续执行" }
        assertEquals("该操作需要取得对应权限，否则无法进行",
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(null, startedService(CallService::class.java))
        // Allowed: the answer goes on, and her service joins the video call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val granted = android.content.pm.PackageManager.PERMISSION_GRANTED
        ringing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(granted, granted))
        val service = callService()
        assertEquals(channel, CallService.mCurrentChannelName)
        assertEquals(CallActivity.CallType.VIDEO, CallService.callType)
        stop(service)
        close(screen)
    }

    /** The window over other apps (the overlay permission granted) that holds a view of this id. */
    private fun overlay(id: Int): View? {
        val windows = app.getSystemService(android.content.Context.WINDOW_SERVICE) as android.view.WindowManager
        return org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(windows).views
            .firstOrNull { it.findViewById<View>(id) != null }
    }

    private fun newChannel(peer: String) =
        json(api.getAudioVideoToken(JsonObject().apply { addProperty("acceptId", peer) }).blockingFirst().data)["channelName"].asString

    /** The calls this device has recorded for [me]: the peer and how the call went. */
    private fun records(me: String): Set<String> {
        var found = emptySet<String>()
        kotlin.concurrent.thread {
            found = com.stone.destiny.database.DestinyDatabase.getDatabase(app).getDao()
                .getAllCallRecord(System.currentTimeMillis(), me).filterNotNull().map { "${it.otherId} ${it.callState}" }.toSet()
        }.join()
        return found
    }

    @Test
    fun aCallRingsInTheWindowOverHerScreenIsRefusedCancelledOrLeftAndASecondCallerGetsBusy() {
        val woman = user("13816000017", "W", "Dee")
        val eli = user("13816000015", "M", "Eli")
        val (first, third, fourth) = listOf(newChannel(woman), newChannel(woman), newChannel(woman))
        val fox = user("13816000016", "M", "Fox")
        val second = newChannel(woman)
        logIn("13816000017", woman)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }

        // Eli's call rings in the window over her main screen.
        signalFrom(eli, woman, "<[call_start]> VOICE $first local-replacement-$first")
        tickUntil { overlay(R.id.iv_refuse) != null }
        val window = overlay(R.id.iv_refuse)!!
        assertEquals("Eli", window.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals("邀请您语音通话", window.findViewById<TextView>(R.id.tv_message).text.toString())
        // Fox calls meanwhile: his phone gets busy.
        signalFrom(fox, woman, "<[call_start]> VIDEO $second local-replacement-$second")
        waitUntil { signalsTo(fox).contains("<[call_busyness]> $second") }
        // She refuses: Eli's phone gets the refusal, the window goes.
        window.findViewById<View>(R.id.iv_refuse).performClick()
        waitUntil { signalsTo(eli).contains("<[call_refuse]> $first") && overlay(R.id.iv_refuse) == null }

        // Eli calls again and cancels before she answers: the window goes.
        signalFrom(eli, woman, "<[call_start]> VOICE $third local-replacement-$third")
        tickUntil { overlay(R.id.iv_refuse) != null }
        signalFrom(eli, woman, "<[call_voice_end]> CANCELED 00:00", kept = true)
        waitUntil { overlay(R.id.iv_refuse) == null }

        // Once more, and nobody answers: after 56 s the call is given up.
        signalFrom(eli, woman, "<[call_start]> VOICE $fourth local-replacement-$fourth")
        tickUntil { overlay(R.id.iv_refuse) != null }
        passTime(56)
        tickUntil { overlay(R.id.iv_refuse) == null }
        waitUntil { records(woman) == setOf("$eli REFUSED", "$eli CANCELED", "$eli WAITING") }
    }

    @Test
    fun aCallerHearsRefusalBusyAndNoAnswer() {
        val woman = user("13816000019", "W", "Gia")
        val man = user("13816000018", "M", "Hal")
        runMessageService()
        topUp(6)
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = chatWith(woman)
        for ((answer, shown) in listOf("<[call_refuse]>" to "对方拒绝了您的通话邀请", "<[call_busyness]>" to "对方繁忙，无法接听通话", "" to "对方长时间无应答")) {
            chat.findViewById<View>(R.id.tv_audio_call).performClick()
            val callIntent = startedActivity(CallActivity::class.java)
            val channel = callIntent.getStringExtra(CallActivity.EXTRA_CHANNEL)!!
            val screen = callScreen(callIntent)
            val service = callService()
            // Her phone answers with a signal, or not at all (60 s).
            if (answer.isNotEmpty()) signalFrom(woman, man, "$answer $channel") else passTime(60)
            tickUntil { ShadowToast.showedToast(shown) }
            tickUntil { screen.get().isFinishing }
            stop(service)
            close(screen)
        }
    }

    @Test
    fun aManMatchingGetsAWomansAnswerAndGoesIntoAVideoCallALaterOneGetsBusy() {
        val other = user("13816000021", "W", "Ivy")
        val jo = user("13816000022", "W", "Jo")
        val man = user("13816000020", "M", "Kai")
        val main = openMain()
        runMessageService()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        main.findViewById<View>(R.id.iv_matching)!!.performClick()
        val matching = Robolectric.buildActivity(MatchingActivity::class.java, startedActivity(MatchingActivity::class.java)).setup()
        // His invitations reach the candidates' phones (women of this run, picked by the server).
        var invited: Pair<String, String>? = null
        waitUntil {
            invited = synchronized(ImStore.get()) {
                ImStore.get().signals.entries.firstNotNullOfOrNull { (to, got) ->
                    got.firstOrNull { it.content.startsWith("<[call_matching]> M ") && it.fromAccount == man }?.let { to to it.content }
                }
            }
            invited != null
        }
        val (ivy, invitation) = invited!!
        val (_, _, channel, token) = invitation.split(" ")

        // One of them answers on her phone: her app tells him she took it.
        signalFrom(ivy, man, "<[call_matching]> W $channel $token")
        val call = startedActivity(CallActivity::class.java)
        assertEquals(ivy, (call.getSerializableExtra(CallActivity.EXTRA_INFO) as com.netease.nimlib.sdk.uinfo.model.NimUserInfo).account)
        assertEquals(CallActivity.CallType.VIDEO, call.getSerializableExtra(CallActivity.EXTRA_CALL_TYPE))
        assertEquals(CallActivity.CallSource.MATCH, call.getSerializableExtra(CallActivity.EXTRA_CALL_SOURCE))
        assertEquals(token, call.getStringExtra(CallActivity.EXTRA_TOKEN))
        assertEquals("匹配成功，加载中...", matching.get().findViewById<TextView>(R.id.matchingTitle).text.toString())
        // His call screen starts the call with his token.
        callScreen(call)
        assertTrue(callService().get().let { CallService.initiator && CallService.callSource == CallActivity.CallSource.MATCH })

        // Another answers too late: busy.
        val late = if (ivy == jo) other else jo
        signalFrom(late, man, "<[call_matching]> W $channel $token")
        waitUntil { signalsTo(late).contains("<[call_busyness]> $channel") }
        waitUntil(10000) { matching.get().isFinishing }
        matching.destroy()
    }

    @Test
    fun aWomanAcceptsAMatchingInvitationFromTheWindowAndJoinsTheVideoCall() {
        val woman = user("13816000024", "W", "Lea")
        val man = user("13816000023", "M", "Max")
        // His matching screen's channel and token.
        val channel = json(api.getAudioVideoToken(JsonObject()).blockingFirst().data)["channelName"].asString
        logIn("13816000024", woman)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signalFrom(man, woman, "<[call_matching]> M $channel local-replacement-$channel")
        var window: View? = null
        waitUntil { window = overlay(R.id.rv_matching); window != null }
        val list = window!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_matching)
        waitUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            list.childCount == 1
        }
        list.getChildAt(0).findViewById<View>(R.id.ivAccept).performClick()
        val intent = startedActivity(CallActivity::class.java)
        assertEquals(CallActivity.CallSource.MATCH, intent.getSerializableExtra(CallActivity.EXTRA_CALL_SOURCE))
        val screen = callScreen(intent)
        // Answered at once: her service joins the video call, and his phone is told she took it.
        val service = callService()
        assertFalse(CallService.initiator)
        assertEquals(CallActivity.CallType.VIDEO, CallService.callType)
        assertEquals(channel, CallService.mCurrentChannelName)
        waitUntil { signalsTo(man).contains("<[call_matching]> W $channel local-replacement-$channel") }
        assertTrue(overlay(R.id.rv_matching) == null)
        stop(service)
        close(screen)
    }
}
