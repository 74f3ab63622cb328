/*
 * Opens WebActivity from the mine page's invite entry and calls the methods of its "destiny"
 * JavaScript interface directly. Each test then checks the effects: scripts evaluated back into
 * the WebView, the clipboard, toasts, MediaStore inserts and started activities. Bridge calls hand
 * their work to the main looper, so idle() runs it before each check. DeviceMedia answers
 * MediaStore queries with three fixed rows, letting the picker test check folder grouping and the
 * content URI it returns.
 */
package com.stone.destiny.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ImageItemAdapter
import app.gallery.MultiSelectAdapter
import app.support.PreferencesStore
import com.google.gson.JsonParser
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.devicePhoto
import com.stone.destiny.activity.info.started
import com.stone.destiny.activity.info.tapMineEntry
import com.stone.destiny.activity.info.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.io.ByteArrayOutputStream
import java.util.Base64

/** The H5 page (WebActivity) opened from the mine page, its "destiny" bridge, and the album picker it opens. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /** The device's images as MediaStore answers for them: two in Camera, one in Screenshots. */
    class DeviceMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Projection, selection and sort are ignored: every query gets the same rows, ids 3, 2 and
         * 1 in that order, across two buckets.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)).apply {
                addRow(arrayOf<Any>(3L, "Camera"))
                addRow(arrayOf<Any>(2L, "Screenshots"))
                addRow(arrayOf<Any>(1L, "Camera"))
            }
        /**
         * Only query is used by the tests; the other operations answer null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Runs every task queued on the main looper, including those posted by bridge calls.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The invite page from the mine page, loaded, and the bridge the page calls. */
    private fun openInvitePage(): Pair<WebActivity, WebActivity.JsBridge> {
        val main = openMain()
        tapMineEntry(main, R.id.inviteText)
        val web = started(main, WebActivity::class.java)
        val page = web.findViewById<WebView>(R.id.webView)
        // The URL loaded at start; a later loadUrl replaces it with a page on another host.
        assertEquals("http://www.company.example/homepage/invite.html", shadowOf(page).lastLoadedUrl)
        // The object registered under "destiny", the name the page's script calls.
        return web to shadowOf(page).getJavascriptInterface("destiny") as WebActivity.JsBridge
    }

    private fun lastScript(web: WebActivity): String? = shadowOf(web.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript

    @Test
    fun theInvitePageGetsTheUserCopiesSharesSavesAndOpensAChat() {
        val her = registered("13817000019", sex = "W", userName = "林间小鹿十七")
        val me = registered("13817000020")
        val (web, bridge) = openInvitePage()

        // The answer comes back as the script "javascript:returnUserId(<json>)"; stripping that
        // prefix and the closing ")" leaves the JSON object parsed below.
        bridge.getUserId()
        idle()
        val script = lastScript(web)!!
        assertTrue(script.startsWith("javascript:returnUserId("))
        val sent = JsonParser.parseString(script.removePrefix("javascript:returnUserId(").removeSuffix(")")).asJsonObject
        assertEquals(me, sent["userId"].asString)
        // The token sent must equal the one stored under "http_token", with an empty string as the
        // default.
        assertEquals(PreferencesStore.getString2("http_token", ""), sent["token"].asString)
        assertEquals(Build.MODEL, sent["device"].asString)
        assertEquals(DestinyApplication.getVersionName(), sent["currVersion"].asString)
        // For channel, only its presence is checked, not its value.
        assertTrue(sent.has("channel"))
        // A page of another site, navigated to from it, gets nothing.
        web.findViewById<WebView>(R.id.webView).loadUrl("http://www.company.example.elsewhere.example/homepage/invite.html")
        bridge.getUserId()
        idle()
        // An unchanged last script means getUserId evaluated nothing for this page.
        assertEquals(script, lastScript(web))

        bridge.copyText("INVITE-8848")
        idle()
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("INVITE-8848", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制进剪贴板", ShadowToast.getTextOfLatestToast())

        // No WeChat app here: the code's own message (an empty toast) instead of a share.
        bridge.shareImage("http://www.company.example/homepage/invite.html", "邀请你", "一起来玩")
        idle()
        assertEquals("", ShadowToast.getTextOfLatestToast())

        // A base64 image from the page is saved to the gallery (DCIM/QiYuan) under its name.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        bridge.sendBase64FromBlobData("invite.png", "IMAGE", "已保存到相册", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()))
        idle()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // The last insert through this activity's content resolver is the saved gallery entry.
        val saved = shadowOf(web.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("invite.png", saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        // A tapped avatar of the same sex is ignored; of the other sex, it opens the chat. The page
        // calls it on the WebView's bridge thread.
        Thread { bridge.onAvatarClicked("M", her) }.apply { start(); join() }
        idle()
        assertNull(shadowOf(web).peekNextStartedActivity())
        // A baseline count, so a new dialog is detected even if earlier ones were shown.
        val dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        Thread { bridge.onAvatarClicked("W", her) }.apply { start(); join() }
        idle()
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().size > dialogs)
        // The dialog appears first and the chat starts later, hence the wait.
        waitUntil { shadowOf(web).peekNextStartedActivity() != null }
        assertEquals(TextChatActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePagePicksAnImageThatIsUploadedForIt() {
        registered("13817000023")
        val (web, bridge) = openInvitePage()
        val photo = devicePhoto(web, "page.jpg")
        // Starts the picker; the file in its result is uploaded and described back to the page
        // through returnImageFile.
        bridge.getImageFile()
        idle()
        val picker = shadowOf(web).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", photo.toString()))
        // The upload runs asynchronously, so the answer script is polled for.
        waitUntil { lastScript(web)?.startsWith("javascript:returnImageFile(") == true }
        val answer = JsonParser.parseString(lastScript(web)!!.removePrefix("javascript:returnImageFile(").removeSuffix(")")).asJsonObject
        // The returned url starts with the backend's base URL, so it points at the uploaded copy
        // rather than the local file.
        assertTrue(answer["url"].asString.startsWith(TestSetup.backend().baseUrl()))
        assertTrue(answer["file"].asString.isNotEmpty())
    }

    @Test
    fun thePickerListsTheDevicesImagesByFolderAndReturnsThePickedOne() {
        registered("13817000024")
        // Registers DeviceMedia under MediaStore.AUTHORITY, so the picker's queries receive its
        // three rows.
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        val (web, bridge) = openInvitePage()
        // Called for what it sets up on the device; the returned URI is not used here.
        devicePhoto(web, "granted.jpg")
        bridge.getImageFile()
        idle()
        // Built from the started intent, so the picker runs as an activity here instead of its
        // result being handed back by hand as in the previous test.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, shadowOf(web).nextStartedActivity).setup().get()

        val folders = picker.findViewById<RecyclerView>(R.id.rv_directory)
        val folderRows = folders.adapter as ImageItemAdapter
        waitUntil { folderRows.items.isNotEmpty() }
        // First the all-images row with all 3, then one row per bucket: Camera with ids 3 and 1,
        // Screenshots with id 2; first and third hold the name and count.
        assertEquals(listOf("全部图片" to 3, "Camera" to 2, "Screenshots" to 1), folderRows.items.map { it.first to it.third })
        val images = picker.findViewById<RecyclerView>(R.id.rv_image)
        assertEquals(3, (images.adapter as MultiSelectAdapter).items.size)

        picker.findViewById<TextView>(R.id.tv_directory).performClick()
        // Row 2 is Screenshots, after the all-images row and Camera.
        tapRow(folders, 2)
        assertEquals("Screenshots", picker.findViewById<TextView>(R.id.tv_directory).text.toString())
        assertEquals(1, (images.adapter as MultiSelectAdapter).items.size)
        // Measured and laid out so that a view holder exists for position 0.
        images.measure(0, 0)
        images.layout(0, 0, 1000, 1000)
        images.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.iv_image).performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result is the images content URI with the row id appended: id 2, the only
        // Screenshots image.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2").toString(), shadowOf(picker).resultIntent.getStringExtra("file"))
    }
}
