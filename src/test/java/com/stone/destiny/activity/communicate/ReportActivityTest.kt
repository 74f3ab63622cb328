/*
 * Robolectric test of reporting a chat partner: the chat's warning link opens the report screen,
 * which is then stepped through its type choice, reason and contact checks, and evidence photos
 * before it submits. addPhoto writes a small JPEG to external storage, taps the photo strip's add
 * tile, chooses the picker row of the list dialog, and feeds the file's URI back as the picker's
 * result. Strip tiles are bound straight from the adapter through tile, while dialog and type rows
 * are laid out by row. Each validation step is checked through the latest toast.
 */
package com.stone.destiny.activity.communicate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil
import java.io.File

/** Reporting a chat partner: type, reason, contact and evidence photos. */
@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {
    @org.junit.Before
    fun quiet() = stopEarlierTimers()

    /** The photo strip's n-th tile, bound as the strip binds it. */
    private fun tile(list: RecyclerView, n: Int): View {
        // The adapter's view-holder type is not known here, so it is cast to the generic form so
        // that createViewHolder and bindViewHolder can be called.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding directly through the adapter gives a tile for any position without a layout
        // pass.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(n))
        adapter.bindViewHolder(holder, n)
        return holder.itemView
    }

    private fun row(list: RecyclerView, n: Int): View {
        // Exact 1000×2000 measure specs give the RecyclerView a real size so that its rows are
        // created.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.getChildAt(n)
    }

    private fun addPhoto(report: ReportActivity, name: String) {
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/$name.jpg")
        photo.parentFile!!.mkdirs()
        // A 32×32 bitmap compressed as JPEG at quality 90 gives the strip a decodable image file.
        photo.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val photos = report.findViewById<RecyclerView>(R.id.mRvPhotos)
        val before = photos.adapter!!.itemCount
        // The last tile is the add tile: after two photos the strip holds 3 items, one more than
        // the photos.
        tile(photos, photos.adapter!!.itemCount - 1).findViewById<View>(R.id.pictureImage).performClick()
        // Row 1 of the source dialog opens the image picker, as the next assertion checks.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), 1).performClick()
        val picker = shadowOf(report).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        // The picker's result carries the file URI as a string under "file", the form the report
        // screen reads back.
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
        // Waiting for one more tile shows the photo was accepted, not merely returned.
        waitUntil { photos.adapter!!.itemCount == before + 1 }
    }

    @Test
    fun aReportWithEvidenceReachesTheServer() {
        val man = registered("13815000011", "M")
        registered("13815000012", "W", userName = "小丽")
        val chat = openChat(openMain(), man).get()
        // The chat's warning line links to the report screen.
        val warning = chat.findViewById<TextView>(R.id.presents_warr).text as Spanned
        // single() requires exactly one clickable span in the warning line; clicking it as the
        // view would starts the report screen.
        warning.getSpans(0, warning.length, ClickableSpan::class.java).single().onClick(chat.findViewById(R.id.presents_warr))
        val started = shadowOf(chat).nextStartedActivity
        assertEquals(man, started.getStringExtra("id"))
        val report = Robolectric.buildActivity(ReportActivity::class.java, started).setup().get()
        // Permissions are granted before any photo is picked, so the picker path is not blocked by
        // a permission request.
        shadowOf(report.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)

        // Row 2 of the type list is the harassment type, whose label the next step shows.
        row(report.findViewById(R.id.mRvReportType), 2).performClick()
        val next = report.findViewById<Button>(R.id.mBtnNext)
        next.performClick()
        assertEquals("存在骚扰行为", report.findViewById<TextView>(R.id.mTvType).text.toString())
        // Each press of next checks one field in turn and stops with a toast at the first failure.
        next.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请填写原因" }
        report.findViewById<EditText>(R.id.et_cause).setText("骚扰")
        next.performClick()
        // "骚扰" has two characters, under the five-character minimum, whereas the reason set next
        // has eight.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请填写原因（5个字以上）" }
        report.findViewById<EditText>(R.id.et_cause).setText("反复发送骚扰信息")
        // The contact field is cleared explicitly, so the check for an empty contact runs whatever
        // the screen filled in.
        report.findViewById<EditText>(R.id.et_phone).setText("")
        next.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入联系方式" }
        report.findViewById<EditText>(R.id.et_phone).setText("13815000012")

        // Two photos uploaded, the first deleted again.
        addPhoto(report, "evidence1")
        addPhoto(report, "evidence2")
        val photos = report.findViewById<RecyclerView>(R.id.mRvPhotos)
        assertEquals(3, photos.adapter!!.itemCount)
        tile(photos, 0).findViewById<View>(R.id.deleteIcon).performClick()
        // Deleting a photo asks for confirmation; the count drops only after confirming.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitUntil { photos.adapter!!.itemCount == 2 }

        next.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "举报成功，我们会尽快处理" }
        // The screen closes itself after a successful submission.
        assertTrue(report.isFinishing)
    }
}
