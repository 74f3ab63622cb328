/*
 * Robolectric tests drive the mine tab of MainActivity for freshly registered accounts. They cover
 * the account summary and ID copying, avatar changes through the album or the camera into a crop
 * and upload, the tab's navigation entries, and the customer-service chat. Every test starts from
 * mineOf. Server state is read back through ApiClient's getUserInfo, taken with blockingFirst and
 * parsed as JSON. Screens the tab launches are taken from the shadow's started-activity queue and
 * answered with receiveResult, so the picker, camera and crop screens never actually run;
 * asynchronous effects are polled with waitUntil.
 */
package com.stone.destiny.fragment

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.io.File

/** The mine tab, opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * Registers the account, opens the main screen, marks the app as ignoring battery
     * optimizations on the shadow power manager, then clicks the contactsTab view. Idling the main
     * looper runs the tab switch's posted work, so the tab's views exist before callers look them
     * up.
     */
    private fun mineOf(phone: String, name: String = ""): MainActivity {
        registered(phone, userName = name)
        val main = openMain()
        shadowOf(main.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(main.packageName, true)
        main.findViewById<View>(R.id.contactsTab)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Reads a TextView's text as a String; the !! fails the test at once if the id is absent from
     * the current layout.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theSummaryShowsTheAccountAndTheIdIsCopied() {
        val main = mineOf("13814002001", "我的他")
        // The expected ID comes from the server's own user record (the "id" field of the JSON in
        // data), not from the screen under test.
        val id = ApiClient.getApiService(main, false)!!.getUserInfo().blockingFirst().data.let { JsonParser.parseString(it).asJsonObject["id"].asString }
        // The name loads asynchronously, so it is polled; a new account's diamond balance is
        // expected to read "0".
        waitUntil { main.text(R.id.userNameText) == "我的他" }
        assertEquals(id, main.text(R.id.userIdText))
        waitUntil { main.text(R.id.diamondBalanceText) == "0" }
        main.findViewById<View>(R.id.copyIdButton)!!.performClick()
        // The copy button must put exactly the server ID into the clipboard's first item.
        assertEquals(id, main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已将ID复制进剪贴板" }
    }

    @Test
    fun theAvatarIsPickedCroppedAndUploaded() {
        val main = mineOf("13814002002")
        val api = ApiClient.getApiService(main, false)!!
        // Re-queries the server on each call, so the waitUntil at the end polls the server until
        // the upload has replaced the avatar URL.
        fun avatar() = JsonParser.parseString(api.getUserInfo().blockingFirst().data).asJsonObject["avatarUrl"].asString
        val before = avatar()
        // Both storage read permissions are granted, so the album path is not blocked on either
        // permission model.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        // A real 64x64 JPEG is written to external storage so the picker result points to a file
        // that can be decoded.
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/mine14.jpg")
        photo.parentFile!!.mkdirs()
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        main.findViewById<View>(R.id.avatarImage)!!.performClick()
        // rowShowing lays the dialog's list out first, because an unmeasured RecyclerView has no
        // child rows to search.
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)!!
        rows.rowShowing("更换头像")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_album)!!.performClick()
        val picker = shadowOf(main).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        // The picker's answer carries the chosen image as a file URI string in the "file" extra.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
        // The crop starts only after the picked image is processed, so the test waits for it
        // before taking the next started activity.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val crop = shadowOf(main).nextStartedActivity
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The crop answers with no data Intent; the upload that follows must still change
        // avatarUrl on the server.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null)
        waitUntil { avatar() != before }
    }

    @Test
    fun theCameraIsAskedForARefusalPointsToSettingsAndAPhotoGoesToTheCrop() {
        val main = mineOf("13814002006")
        // Repeats the whole tap path: avatar, then the avatar-change row, then the camera option
        // in the next dialog.
        fun camera() {
            main.findViewById<View>(R.id.avatarImage)!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)!!.rowShowing("更换头像")!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_camera)!!.performClick()
        }
        camera()
        // Without the camera permission, an explanation dialog appears first; its confirm button
        // triggers the permission request.
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("直接通过拍照来上传图片需要取得摄像头权限才能进行", ask.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        ask.findViewById<View>(R.id.tv_confirm)!!.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // The denial is delivered by hand with the request's own code and permissions, and the
        // looper is idled so the failure toast and the settings dialog get posted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("获取权限失败，操作无法继续执行", ShadowToast.getTextOfLatestToast())
        val settings = ShadowDialog.getLatestDialog()
        assertEquals("该操作需要开启摄像头，没有相机权限将无法开启摄像头", settings.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // Confirming the settings dialog must open this app's details page in system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Allowed there: the camera opens, and its photo goes to the crop.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        // With the permission now granted, no explanation dialog comes up and the capture intent
        // starts directly.
        camera()
        val shot = shadowOf(main).nextStartedActivity
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // Even with a null data Intent, a successful capture must lead straight to the crop.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null)
        assertEquals("com.android.camera.action.CROP", shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val main = mineOf("13814002003")
        // Maps each clickable view to the simple class name of the screen it should start;
        // myRegardTab and regardMeTab both open RegardListActivity.
        val entries = mapOf(
            R.id.touchedTab to "TouchedActivity", R.id.belovedTab to "BeLovedActivity", R.id.visitorTab to "VisitorActivity",
            R.id.myRegardTab to "RegardListActivity", R.id.regardMeTab to "RegardListActivity", R.id.earningLayout to "EarningActivity",
            R.id.topUpLayout to "TopUpActivity", R.id.certifyText to "CertifyCenterActivity", R.id.inviteText to "WebActivity",
            R.id.couponText to "CouponActivity", R.id.guardText to "GuardListActivity", R.id.settingLayout to "SettingActivity",
            R.id.myDynamicText to "CommentListActivity", R.id.liveDataText to "MineLiveDataActivity", R.id.editInfoButton to "EditInfoActivity")
        // Each click pops exactly one started activity, so an entry that starts nothing yields
        // null and fails its assertion without affecting the next entry.
        for ((view, screen) in entries) {
            main.findViewById<View>(view)!!.performClick()
            assertEquals(screen, shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.'))
        }
    }

    @Test
    fun customerServiceOpensAChatWithAServiceAccountWhenThereIsOne() {
        // The staff account is registered and logged in to the IM before the test user registers.
        val staff = registered("13814002004")
        imLogin(staff)
        val main = mineOf("13814002005")
        // No one on duty yet: the server names none.
        main.findViewById<View>(R.id.customerServiceLayout)!!.performClick()
        // The first click expects the no-agent toast, because the backend has no customer-service
        // account yet.
        waitUntil { ShadowToast.getTextOfLatestToast() == "查询不到在线客服，请稍后再试" }
        // After the staff id is added to the backend's customer-service accounts, the same click
        // must open a text chat.
        TestSetup.backend().addCustomerService(staff.toLong())
        main.findViewById<View>(R.id.customerServiceLayout)!!.performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(TextChatActivity::class.java.name, chat.component!!.className)
        // The chat intent must carry extras.
        assertNotEquals(null, chat.extras)
    }
}
