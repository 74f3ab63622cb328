package tang.hlcc.chuchu

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.support.PreferencesStore
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.setting.RecordVoiceActivity
import com.stone.destiny.activity.setting.TouchedGreetingActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.UserManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.ScreenSteps.awaitToast
import tang.hlcc.chuchu.ScreenSteps.mineTab
import tang.hlcc.chuchu.ScreenSteps.next
import tang.hlcc.chuchu.ScreenSteps.pick
import tang.hlcc.chuchu.ScreenSteps.startedIntent
import java.io.File
import java.util.concurrent.TimeUnit

/** Greetings: a woman's greeting texts, pictures and recordings, from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class GreetingTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun rows(list: RecyclerView): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The greetings the server holds for the signed-in user, as "TYPE:useFlag". */
    private fun held() = JsonParser.parseString(ApiClient.getApiService(app, false)!!.getUsersDefaultWords().blockingFirst().data)
        .asJsonObject["defaultWords"].asJsonArray.map { it.asJsonObject.let { w -> "${w["defaultType"].asString}:${w["useFlag"].asInt}" } }

    private fun greetings(): TouchedGreetingActivity {
        val main = mineTab()
        main.findViewById<View>(R.id.greetingText).performClick()
        return next(main, TouchedGreetingActivity::class.java)
    }

    private fun saveText(greeting: Activity, text: String) {
        val footer = rows(greeting.findViewById(R.id.rv_0)).last()
        footer.findViewById<EditText>(R.id.wordEdit).setText(text)
        footer.findViewById<View>(R.id.confirmIcon).performClick()
    }

    /** The texts the phrase strip offers in a chat with [peer], opened from [from] as the app opens a chat; null when the strip is hidden. */
    private fun chatPhrases(from: Activity, peer: String): List<String>? {
        var user: NimUserInfo? = null
        UserManager.fetchUserInfoBatch(listOf(peer), 0, { users, _ -> user = users.first() })
        waitUntil { user != null }
        TextChatActivity.startChatFromContext(from, user!!)
        val chat = Robolectric.buildActivity(TextChatActivity::class.java, startedIntent(from, TextChatActivity::class.java)).setup()
        try {
            val phrases = chat.get().findViewById<RecyclerView>(R.id.view_phrase_list)
            // The strip starts hidden and shows once the chat's fetch of the phrases is answered, so hidden
            // counts only after the fetch has had its time (a busy machine answers late).
            runCatching { waitUntil { phrases.adapter!!.itemCount > 1 && chat.get().findViewById<View>(R.id.rvFriendTip).visibility == View.VISIBLE } }
            if (chat.get().findViewById<View>(R.id.rvFriendTip).visibility == View.GONE) return null
            return rows(phrases).mapNotNull { it.findViewById<TextView>(R.id.phraseText)?.text?.toString() }
        } finally {
            chat.pause().stop().destroy()
        }
    }

    @Test
    fun greetingTextsAndPicturesAreSavedAndSwitched() {
        val man = registered("13819000103")
        registered("13819000101", sex = "W", userName = "招呼1")
        val greeting = greetings()
        waitUntil { greeting.findViewById<TextView>(R.id.tv_3).text == "（0/10）" }
        saveText(greeting, "   ")
        awaitToast("请不要输入空白文本")
        for (i in 1..10) {
            saveText(greeting, "你好呀，第${i}句招呼")
            waitUntil { greeting.findViewById<TextView>(R.id.tv_3).text == "（$i/10）" }
        }
        // Ten texts: no row is left for an eleventh.
        assertEquals(10, greeting.findViewById<RecyclerView>(R.id.rv_0).adapter!!.itemCount)
        assertEquals(10, held().count { it.startsWith("TEXT") })
        // What is saved, the chat's phrase strip offers.
        assertTrue(chatPhrases(greeting, man)!!.contains("你好呀，第1句招呼"))

        // Three pictures from the album, each picked, compressed and uploaded; then no add item is left.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "greeting.jpg")
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        for (i in 1..3) {
            rows(greeting.findViewById(R.id.rv_1)).first().findViewById<View>(R.id.pictureImage).performClick()
            pick("从手机相册中选择")
            val picker = startedIntent(greeting, ImagePickerActivity::class.java)
            shadowOf(greeting).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
            waitUntil(15000) { greeting.findViewById<TextView>(R.id.tv_5).text == "（$i/3）" }
        }
        assertEquals(3, greeting.findViewById<RecyclerView>(R.id.rv_1).adapter!!.itemCount)
        assertEquals(3, held().count { it == "PICTURE:1" })

        // Each kind is switched on or off on the device; the chat's phrase panel reads these switches.
        for ((switch, key) in listOf(R.id.iv_1 to TouchedGreetingActivity.writingKey, R.id.iv_2 to TouchedGreetingActivity.albumKey, R.id.iv_3 to TouchedGreetingActivity.recordKey)) {
            greeting.findViewById<View>(switch).performClick()
            assertFalse(PreferencesStore.getBoolean2(key, true, PreferencesStore.getPrefs()))
        }
        // Texts switched off: the chat offers none.
        assertEquals(null, chatPhrases(greeting, man))
    }

    @Test
    fun recordingsOfTwoToTenSecondsAreSaved() {
        registered("13819000102", sex = "W", userName = "招呼2")
        val greeting = greetings()
        waitUntil { greeting.findViewById<TextView>(R.id.tv_9).text == "（0/3）" }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // Three clips, each from the add item: too short then 3 s; the 10-s cap stopping a press; the shortest kept, 2 s.
            for (clip in 1..3) {
                rows(greeting.findViewById(R.id.rv_2)).first().findViewById<View>(R.id.tv_audio_state).performClick()
                val started = startedIntent(greeting, RecordVoiceActivity::class.java)
                val record = Robolectric.buildActivity(RecordVoiceActivity::class.java, started).setup().get()
                val button = record.findViewById<View>(R.id.iv_record)
                fun hold(seconds: Long, release: Boolean = true) {
                    val now = SystemClock.uptimeMillis()
                    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
                    // The timer is (re)subscribed on an io thread: let it be scheduled before each second passes.
                    repeat(seconds.toInt()) {
                        Thread.sleep(100)
                        clock.advanceTimeBy(1, TimeUnit.SECONDS)
                        Thread.sleep(100)
                        waitUntil { true }
                    }
                    if (release) button.dispatchTouchEvent(MotionEvent.obtain(now, now + seconds * 1000, MotionEvent.ACTION_UP, 10f, 10f, 0))
                }
                when (clip) {
                    1 -> {
                        hold(1)
                        awaitToast("录音时长过短，请重新录音")
                        assertEquals(View.GONE, record.findViewById<View>(R.id.tv_save).visibility)
                        hold(3)
                    }
                    2 -> hold(10, release = false)
                    3 -> hold(2)
                }
                assertEquals(View.VISIBLE, record.findViewById<View>(R.id.tv_save).visibility)
                // What the microphone recorded (Robolectric's recorder writes nothing).
                FileUtils.getExternalDcimFile("prepare_upload_voice.mp3").writeBytes(ByteArray(1024) { 7 })
                record.findViewById<View>(R.id.tv_save).performClick()
                waitUntil { record.isFinishing }
                shadowOf(greeting).receiveResult(started, shadowOf(record).resultCode, shadowOf(record).resultIntent)
                waitUntil { greeting.findViewById<TextView>(R.id.tv_9).text == "（$clip/3）" }
            }
        } finally {
            RxJavaPlugins.reset()
        }
        // Saved switched off; three clips leave no add item; "使用" switches one on.
        assertEquals(listOf("VOICE:0", "VOICE:0", "VOICE:0"), held())
        waitUntil { rows(greeting.findViewById(R.id.rv_2)).map { it.findViewById<TextView>(R.id.tv_audio_state).text.toString() } == listOf("使用", "使用", "使用") }
        rows(greeting.findViewById(R.id.rv_2)).last().findViewById<View>(R.id.tv_audio_state).performClick()
        waitUntil { held().count { it == "VOICE:1" } == 1 }
    }
}
