/*
 * Drives post publishing end to end under Robolectric: a registered woman, placed in a city on the
 * test backend, opens her post list from the contacts tab and starts the publish screen, where the
 * test checks when Publish is enabled, the label limit, the character counter, the place and the
 * media grid. The list gets the publish screen's result only through receiveResult, and it then
 * reloads and shows the new rows. The internal helpers serve the other tests too: open builds
 * whichever screen another screen last started, and row lays a RecyclerView out so a holder exists
 * at a position. pick calls the picker library's result listener directly with the chosen media.
 */
package com.stone.destiny.activity.comment

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.stone.destiny.moments.widget.SelectedLabelLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.io.File
import java.time.Duration

/** Posts from the mine tab's "我的动态": publishing (text, labels, place, photos or a video) and the list grouped by date. */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    @Test
    fun aWomanPublishesPostsFromHerPostList() {
        val backend = TestSetup.backend()
        // The id comes back as a numeric string; locating it on the backend is what later fills
        // the publish screen's address field with the same city.
        val me = registered("13820000001", "W", "小雨")
        backend.locate(me.toLong(), "杭州")
        val main = openMain()
        main.findViewById<View>(R.id.contactsTab).performClick()
        // Idling the main looper lets the tab switch finish, so myDynamicText exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.myDynamicText).performClick()
        val list = open(main, CommentListActivity::class.java)
        // tvState is visible while the list is still empty, and is checked to be GONE once a post
        // exists.
        waitUntil { list.findViewById<View>(R.id.tvState).visibility == View.VISIBLE }

        list.findViewById<View>(R.id.comments_publish).performClick()
        // This is a peek, taken before open consumes the intent, because receiveResult later needs
        // this intent to match the request.
        val publishIntent = shadowOf(list).peekNextStartedActivity()
        val publish = open(list, PublishCommentsActivity::class.java)
        val send = publish.findViewById<TextView>(R.id.tvPublish)
        val text = publish.findViewById<EditText>(R.id.etPublishContent)
        // Nothing in it, or only blanks: Publish stays off.
        assertFalse(send.isEnabled)
        text.setText("   ")
        assertFalse(send.isEnabled)

        // Labels: a fourth is refused.
        val tags = publish.findViewById<RecyclerView>(R.id.tagRv)
        // The eight labels load asynchronously, so the clicks wait until the adapter has them.
        waitUntil { tags.adapter!!.itemCount == 8 }
        // Rows 0 to 3 are clicked, so the fourth click is the one refused and three chips stay
        // selected.
        for (i in 0..3) tags.row(i).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "最多只能选择三个标签" }
        assertEquals(3, publish.findViewById<SelectedLabelLayout>(R.id.selectLabelLt).childCount)
        // Clicking an already selected label removes it, so the chip count drops from 3 to 2.
        tags.row(2).performClick()
        assertEquals(2, publish.findViewById<SelectedLabelLayout>(R.id.selectLabelLt).childCount)

        text.setText("今天去爬山了")
        // The counter shows six characters typed against a limit of 140.
        assertEquals("6/140", publish.findViewById<TextView>(R.id.contentLimitTv).text.toString())
        assertTrue(send.isEnabled)
        assertEquals("杭州", publish.findViewById<TextView>(R.id.addressTv).text.toString())
        pick(publish, media("a.jpg", "image/jpeg"), media("b.jpg", "image/jpeg"))
        // Three items: the two picked images plus the add tile, which stays last, because pick
        // clicks position itemCount - 1.
        assertEquals(3, publish.findViewById<RecyclerView>(R.id.mediaRv).adapter!!.itemCount)
        send.performClick()
        waitUntil { publish.isFinishing }
        waitUntil { ShadowToast.getTextOfLatestToast() == "发布成功" }

        // The list reloads on the screen's result and shows the post under its year and day.
        shadowOf(list).receiveResult(publishIntent, shadowOf(publish).resultCode, null)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Three rows: the post sits at position 2, after its year row and its day row.
        waitUntil { rows.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvState).visibility)
        val card = rows.row(2)
        assertEquals("今天去爬山了", card.findViewById<TextView>(R.id.text).text.toString())
        // The two labels still selected (rows 0 and 1), followed by the place.
        assertEquals("#日常 #心情 #杭州", card.findViewById<TextView>(R.id.tvLabel).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.flMediaRoot).visibility)

        // A second post of one video and no text: media alone enables Publish.
        list.findViewById<View>(R.id.comments_publish).performClick()
        val againIntent = shadowOf(list).peekNextStartedActivity()
        val again = open(list, PublishCommentsActivity::class.java)
        assertFalse(again.findViewById<View>(R.id.tvPublish).isEnabled)
        pick(again, media("c.mp4", "video/mp4"))
        assertTrue(again.findViewById<View>(R.id.tvPublish).isEnabled)
        again.findViewById<View>(R.id.tvPublish).performClick()
        waitUntil { again.isFinishing }
        shadowOf(list).receiveResult(againIntent, shadowOf(again).resultCode, null)
        // The second post falls under the same year and day, so only one row is added, and the
        // newest post takes position 2, above the first.
        waitUntil { rows.adapter!!.itemCount == 4 }
        val newest = rows.row(2)
        assertEquals(View.GONE, newest.findViewById<View>(R.id.text).visibility)
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.ivPlay).visibility)

        // Publishing with nothing in it: the server refuses, and the screen says why and stays.
        val empty = Robolectric.buildActivity(PublishCommentsActivity::class.java, againIntent).setup().get()
        empty.findViewById<View>(R.id.tvPublish).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入内容或选择图片、视频" }
        assertFalse(empty.isFinishing)
    }

    /**
     * Each file is real, 256 bytes long and given a unique temp name ending in name, so path
     * points at readable content.
     */
    private fun media(name: String, mime: String) = LocalMedia().apply {
        val file = File.createTempFile("post", name).apply { writeBytes(ByteArray(256) { it.toByte() }) }
        path = file.absolutePath
        mimeType = mime
        fileName = name
    }

    /** The add tile opens the album picker (PictureSelector), which hands back [picked]. */
    private fun pick(publish: Activity, vararg picked: LocalMedia) {
        // With the media permission granted, tapping the add tile goes straight to the picker.
        shadowOf(publish.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val grid = publish.findViewById<RecyclerView>(R.id.mediaRv)
        // The picker ignores a second open within 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        grid.row(grid.adapter!!.itemCount - 1).performClick()
        val picker = shadowOf(publish).nextStartedActivity
        assertTrue(picker.component!!.className.startsWith("com.luck.picture.lib"))
        // Hands the picked media back through the picker's configured listener, as a finished
        // selection would.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(*picked))
    }
}

/** The screen [from] started, built as Android would. */
internal fun <T : Activity> open(from: Activity, type: Class<T>): T {
    // The start may follow asynchronous work, so the helper waits for it.
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    // A wrong screen fails here, at the start, and not in a later lookup.
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The row at [position], laid out. */
internal fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    // An exact 4000 by 8000 size gives room for holders to be bound.
    measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 4000, 8000)
    // findViewHolderForAdapterPosition returns null for a row that was not laid out, and the !!
    // turns that into a failure.
    return findViewHolderForAdapterPosition(position)!!.itemView
}
