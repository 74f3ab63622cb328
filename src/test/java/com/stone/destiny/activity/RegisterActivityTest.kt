/*
 * Drives RegisterActivity for a newly signed-in phone. openAsWoman signs in, waits for the
 * nickname field to fill, picks the female option and an age row from the list dialog, then hands
 * the activity to each test. One test submits without an avatar and expects a toast and no next
 * screen. The other grants storage permissions, writes a JPEG into DCIM and feeds it back through
 * the picker and crop results, then expects MainActivity to start.
 */
package com.stone.destiny.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil

/** First-time registration after an SMS login of a new phone. */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    /** The n-th row of the list dialog showing now, laid out so that its rows exist. */
    private fun listDialogRow(n: Int): View {
        // The RecyclerView creates no row views until it is measured and laid out, so getChildAt
        // would return null without the next two calls; n counts laid-out children, so only rows
        // inside the 1000x2000 box can be reached.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)!!
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        return rows.getChildAt(n)
    }

    /** A new phone's registration filled in as a woman: the server's random nickname, an age from the dialog. */
    private fun openAsWoman(phone: String): RegisterActivity {
        signIn(phone)
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.et_nickname)!!
        // The nickname arrives after setup returns, so the form is filled only once it is there.
        waitUntil { nickname.text.isNotEmpty() }
        activity.findViewById<View>(R.id.ivFemale)!!.performClick()
        activity.findViewById<View>(R.id.tv_age)!!.performClick()
        // Row 7 of the age dialog; the age it shows is whatever the dialog lists at that position.
        listDialogRow(7).performClick()
        return activity
    }

    @Test
    fun aWomanWithoutAnAvatarIsRefused() {
        val activity = openAsWoman("13900139003")
        val submit = activity.findViewById<View>(R.id.tvSubmit)!!
        // Submit is clickable even without an avatar, so the refusal has to come from the click
        // handler, as a toast.
        assertTrue(submit.isClickable)
        submit.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请上传头像" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aWomanWithAnAvatarFromTheAlbumRegisters() {
        val activity = openAsWoman("13900139005")
        // Both read permissions are granted so the album path passes whichever one the running SDK
        // level checks.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg")
        photo.parentFile!!.mkdirs()
        // A real 64x64 JPEG, so code that decodes the picked file gets actual image data.
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        activity.findViewById<View>(R.id.tvAvatarUpload)!!.performClick()
        // Row 1 of the avatar dialog is the entry that starts ImagePickerActivity, as checked
        // below.
        listDialogRow(1).performClick()
        // The album picker hands back the photo, then the device's crop hands back its square in place.
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        // The picker's answer carries the photo as a string file URI under the "file" extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
        val crop = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.camera.action.CROP", crop.action)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null)

        // Submitting waits until no dialog is showing, whether it was dismissed or never shown.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        activity.findViewById<View>(R.id.tvSubmit)!!.performClick()
        // peek polls without consuming the intent, which the next line then takes and checks.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
