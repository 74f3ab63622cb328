package com.stone.destiny.activity.communicate

import android.app.Activity
import android.database.Cursor
import android.database.MatrixCursor
import android.media.Ringtone
import android.media.RingtoneManager
import com.google.gson.JsonParser
import com.stone.destiny.utils.UserManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil

/** A chat with [peerId] opened from [from] as the home feed and profiles open one; the chat screen built. */
fun openChat(from: Activity, peerId: String): ActivityController<TextChatActivity> {
    var opened = false
    UserManager.fetchUserInfoBatch(mutableListOf(peerId), 0, { users, _ ->
        TextChatActivity.startChatFromContext(from, users.first())
        opened = true
    })
    waitUntil { opened && shadowOf(from).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(TextChatActivity::class.java, shadowOf(from).nextStartedActivity).setup()
}

/** A registered account logged in again, as a later SMS login leaves it; returns its id. */
fun logInAs(phone: String): String {
    val api = signIn(phone)
    UserManager.applyLoginState(true)
    return JsonParser.parseString(api.getUserInfo().blockingFirst().data).asJsonObject["id"].asString
}

/** The device's ringtone, which the message service takes from RingtoneManager; Robolectric's media store has none. */
@Implements(RingtoneManager::class)
class DeviceRingtones {
    @Implementation
    protected fun getCursor(): Cursor = MatrixCursor(arrayOf("_id"))

    @Implementation
    protected fun getRingtone(position: Int): Ringtone {
        val factory = sun.reflect.ReflectionFactory.getReflectionFactory()
        val ringtone = factory.newConstructorForSerialization(Ringtone::class.java, Any::class.java.getDeclaredConstructor())
            .newInstance() as Ringtone
        // Made without a constructor, so it gets its shadow by hand (the field Robolectric keeps it in).
        Ringtone::class.java.getDeclaredField("__robo_data__").apply { isAccessible = true }.set(ringtone, QuietRingtone())
        return ringtone
    }
}

/** A ringtone that plays nothing. */
@Implements(Ringtone::class)
class QuietRingtone {
    @Implementation
    protected fun setLooping(looping: Boolean) {}

    @Implementation
    protected fun isPlaying(): Boolean = false

    @Implementation
    protected fun play() {}

    @Implementation
    protected fun stop() {}
}

/** Timers that earlier tests' screens left running (their requests would carry this test's token) are stopped. */
fun stopEarlierTimers() {
    io.reactivex.schedulers.Schedulers.shutdown()
    io.reactivex.schedulers.Schedulers.start()
}
