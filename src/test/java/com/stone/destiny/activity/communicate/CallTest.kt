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

    @org.junit.After
    fun stopServices() {
        services.toList().forEach { stop(it) }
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
        imProfile(name, sex)
        return id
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

        val call = Robolectric.buildActivity(CallActivity::class.java, callIntent).setup().get()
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
}
