package com.stone.destiny.activity.info

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.stone.destiny.DestinyApplication
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.UserUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil
import java.io.File
import okhttp3.RequestBody.Companion.toRequestBody

// Steps shared by the profile, list, web page and picker tests.

internal fun api() = ApiClient.getApiService(DestinyApplication.getInstance(), false)!!

/** An account that registered before, logged in again as the login screen leaves it. */
internal fun logInAgain(phone: String) {
    signIn(phone)
    UserManager.applyLoginState(true)
}

/** The activity [from] started, built from its intent. */
internal fun <T : Activity> started(from: Activity, type: Class<T>): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The profile page once the server's answer is bound (one of the tag list and its empty note is hidden). */
internal fun loaded(profile: UserInfoActivity): UserInfoActivity {
    val tags = profile.findViewById<View>(R.id.tag_recyclerview)
    val noTag = profile.findViewById<View>(R.id.no_tag)
    waitUntil { (tags.visibility == View.GONE) != (noTag.visibility == View.GONE) }
    return profile
}

/** A profile opened by id, as the app opens a post author's or a notice's profile. */
internal fun openProfile(from: Activity, userId: String): UserInfoActivity {
    UserUtils.openUserInfo(from, userId)
    return loaded(started(from, UserInfoActivity::class.java))
}

/** A tab of the mine page on the main screen, opened by tapping it. */
internal fun tapMineEntry(main: Activity, id: Int) {
    main.findViewById<View>(R.id.contactsTab).performClick()
    shadowOf(android.os.Looper.getMainLooper()).idle()
    main.findViewById<View>(id).performClick()
}

/** Lays a list out tall enough for [position] and taps that row. */
internal fun tapRow(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The n-th row of the list dialog showing now. */
internal fun tapDialogRow(n: Int) {
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list)!!, n)
}

internal fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!.text.toString()

/** A photo on the device's storage, as the album would hand it back, with storage permission granted. */
internal fun devicePhoto(activity: Activity, name: String): Uri {
    shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
    val photo = File(Environment.getExternalStorageDirectory(), "DCIM/$name")
    photo.parentFile!!.mkdirs()
    photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return Uri.fromFile(photo)
}

/** A file uploaded by the signed-in user under the given type (album pictures, videos). */
internal fun upload(fileType: String, name: String) {
    val part = okhttp3.MultipartBody.Part.createFormData("file", name, ByteArray(256) { it.toByte() }.toRequestBody(null))
    api().uploadFile(listOf(part), fileType).blockingFirst()
}
