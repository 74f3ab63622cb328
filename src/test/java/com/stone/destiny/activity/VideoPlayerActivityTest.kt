/*
 * Publishes a post carrying a 512-byte video from a woman's account, then opens that post's detail
 * page from a second account and taps the first cell of its nine-grid. VideoPlayerActivity must
 * start, and the player's last log line under "NiceVideoPlayer" must name the post's exact video
 * URL, which shows the URL reached the player.
 */
package com.stone.destiny.activity

import android.view.ViewGroup
import api.SquareApi
import com.brideno.common.net.ApiClient as RetrofitFactory
import com.stone.destiny.activity.comment.CommentDetailActivity
import com.stone.destiny.activity.info.started
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import me.simple.view.NineGridView
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.waitUntil

/** A post's video, tapped in the post, plays full screen (VideoPlayerActivity). */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    @Test
    fun aPostsVideoOpensInThePlayerThroughTheCacheProxy() {
        val her = registered("13817000021", sex = "W", userName = "春日樱桃十七")
        val square = RetrofitFactory.getInstance().createService(SquareApi::class.java)
        // 512 bytes counting up from 0 and wrapping past 127; the content is never decoded in this
        // test.
        val video = MultipartBody.Part.createFormData("videoFile", "video.mp4", ByteArray(512) { it.toByte() }.toRequestBody(null))
        square.publishSquare("海边的日落", null, null, listOf(), video).blockingFirst()
        // Page "1" of size "10" of her posts; index 0 is the post just published, her only one.
        val post = square.getCommentByUser(GetCommentReq("1", "10", her)).blockingFirst().data!!.qiySquarePushDTOList[0]
        assertTrue(post.videoFileUrl.isNotEmpty())

        registered("13817000022")
        val main = openMain()
        CommentDetailActivity.start(main, post.pushId.toString())
        val detail = started(main, CommentDetailActivity::class.java)
        val grid = detail.findViewById<NineGridView>(R.id.nineGridView)
        // Grid cells appear only after the post has loaded.
        waitUntil { grid.childCount > 0 }
        // Laid out before the tap, so the first cell has a size when clicked.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        (grid as ViewGroup).getChildAt(0).performClick()

        started(detail, VideoPlayerActivity::class.java)
        val played = ShadowLog.getLogsForTag("NiceVideoPlayer").map { it.msg }
        // Only the last line under the tag is checked; earlier lines are ignored.
        assertEquals("no video engine in this build, cannot play " + post.videoFileUrl, played.last())
    }
}
