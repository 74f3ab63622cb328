package com.stone.destiny.activity.comment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.NoticeApi
import api.SquareApi
import com.brideno.common.net.ApiClient
import com.stone.destiny.activity.communicate.ReportActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.moments.mvp.api.model.GetSystemMessageReq
import com.stone.destiny.moments.widget.PersonalCommentLayout
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.UserUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.TestSetup
import tang.hlcc.chuchu.openMain
import tang.hlcc.chuchu.registered
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil
import java.time.Duration

/** A post's page, its notices and the follow lists, with two accounts: an author and a man who reads her posts. */
@RunWith(RobolectricTestRunner::class)
class PostActionsTest {
    private val squareApi get() = ApiClient.getInstance().createService(SquareApi::class.java)

    /** A post of the logged-in user, published as the publish screen sends it. */
    private fun post(text: String, picture: Boolean = false) {
        val pictures = if (!picture) listOf() else listOf(MultipartBody.Part.createFormData("pictureFiles", "p.jpg",
            ByteArray(64) { it.toByte() }.toRequestBody("multipart/form-data".toMediaType())))
        squareApi.publishSquare(text, null, null, pictures, null).blockingFirst()
    }

    /**
     * The logged-in account's IM profile, as the app's server registers it in the IM cloud (the app
     * itself never sets it, and the IM stand-in holds what accounts set for themselves).
     */
    private fun imProfile(name: String, sex: Int) {
        NIMClient.getService(UserService::class.java).updateUserInfo(mapOf(UserInfoFieldEnum.Name to name,
            UserInfoFieldEnum.GENDER to sex, UserInfoFieldEnum.AVATAR to "",
            UserInfoFieldEnum.EXTEND to """{"age":30,"city":"","cancelFlag":false,"sealTime":""}"""))
    }

    /** Logged in again as an existing user, on the main screen. */
    private fun logIn(phone: String): Activity {
        signIn(phone)
        UserManager.applyLoginState(true)
        return openMain()
    }

    /** The intent of the screen [from] started, of [type]. */
    private fun started(from: Activity, type: Class<*>): android.content.Intent {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
    }

    /** The notices, as a person opens them: the mine tab, 我的动态, then its title bar's right icon. */
    private fun openNotices(main: Activity): NoticeActivity {
        main.findViewById<View>(R.id.contactsTab).performClick()
        waitUntil { main.findViewById<View>(R.id.myDynamicText) != null }
        main.findViewById<View>(R.id.myDynamicText).performClick()
        val mine = open(main, CommentListActivity::class.java)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.ivRightIcon).visibility)
        mine.findViewById<View>(R.id.ivRightIcon).performClick()
        return open(mine, NoticeActivity::class.java)
    }

    private fun RecyclerView.rowWith(text: String): View = (0 until adapter!!.itemCount).map { row(it) }
        .first { v -> v.findViewById<TextView>(R.id.tvNoticeTitle)?.text?.toString() == text }

    @Test
    fun aManLikesFollowsAndWritesFromHerPostAndSheSeesTheNotices() {
        val backend = TestSetup.backend()
        // Both have used the app (their IM accounts exist).
        val her = registered("13820000011", "W", "阿兰")
        openMain()
        imProfile("阿兰", 2)
        post("周末去看海", picture = true)
        val service = registered("13820000013", "W", "客服小美")
        openMain()
        imProfile("客服小美", 2)
        backend.addCustomerService(service.toLong())
        post("有问题找客服")
        registered("13820000012", "M", "阿北")
        val main = openMain()

        // Her posts, as her profile's post entry opens them.
        CommentListActivity.start(main, her, "她的动态")
        val list = open(main, CommentListActivity::class.java)
        assertEquals(View.GONE, list.findViewById<View>(R.id.ivRightIcon).visibility)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows.adapter!!.itemCount == 3 }
        rows.row(2).performClick()
        val detail = open(list, CommentDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tvPushText).text.toString() == "周末去看海" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.nineGridView).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvDelete).visibility)

        // Like and unlike: the count and the state follow.
        val like = detail.findViewById<TextView>(R.id.tvIconLike)
        like.performClick()
        waitUntil { like.text.toString() == "1" }
        waitUntil { ShadowToast.getTextOfLatestToast() == "点赞成功" }
        like.performClick()
        waitUntil { like.text.toString() == "0" }
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消点赞" }

        // Follow from the page, unfollow from its more menu.
        val follow = detail.findViewById<View>(R.id.tvFlowUser)
        follow.performClick()
        waitUntil { follow.visibility == View.GONE }
        detail.findViewById<View>(R.id.ivMoreIcon).performClick()
        val more = ShadowDialog.getLatestDialog()
        assertEquals("取消关注", more.findViewById<TextView>(R.id.tvRegardUser).text.toString())
        more.findViewById<View>(R.id.tvRegardUser).performClick()
        waitUntil { follow.visibility == View.VISIBLE }
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消关注" }
        follow.performClick()
        waitUntil { follow.visibility == View.GONE }

        // Report her, write to her, open her profile.
        detail.findViewById<View>(R.id.ivMoreIcon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvReportUser).performClick()
        assertEquals(her, started(detail, ReportActivity::class.java).getStringExtra("id"))
        detail.findViewById<View>(R.id.tvPrivateMessage).performClick()
        started(detail, TextChatActivity::class.java)
        detail.findViewById<View>(R.id.ivUserLogo).performClick()
        started(detail, UserInfoActivity::class.java)

        // A customer-service post: the message goes to a customer-service account.
        CommentListActivity.start(main, service, "她的动态")
        val serviceList = open(main, CommentListActivity::class.java)
        val serviceRows = serviceList.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { serviceRows.adapter!!.itemCount == 3 }
        serviceRows.row(2).performClick()
        val servicePost = open(serviceList, CommentDetailActivity::class.java)
        waitUntil { servicePost.findViewById<TextView>(R.id.tvPushText).text.toString() == "有问题找客服" }
        servicePost.findViewById<View>(R.id.tvPrivateMessage).performClick()
        started(servicePost, TextChatActivity::class.java)

        // She reads the like and follow notices; opening marks them read.
        val notices = openNotices(logIn("13820000011"))
        val noticeRows = notices.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { noticeRows.adapter!!.itemCount == 3 }
        val followed = noticeRows.rowWith("阿北关注了我")
        assertEquals("回关", followed.findViewById<TextView>(R.id.tvNoticeOpt).text.toString())
        assertEquals("查看", noticeRows.rowWith("阿北赞了我").findViewById<TextView>(R.id.tvNoticeOpt).text.toString())
        waitUntil {
            ApiClient.getInstance().createService(NoticeApi::class.java)
                .getNoticeMessage(GetSystemMessageReq("1", "10", "2100-01-01 00:00:00", "SQUARE")).blockingFirst()
                .data!!.systemMessageList.all { it.readFlag == 1 }
        }

        // Follow back.
        followed.findViewById<View>(R.id.tvNoticeOpt).performClick()
        waitUntil { followed.findViewById<View>(R.id.tvNoticeOpt).visibility == View.GONE }
        // Open the liked post.
        noticeRows.rowWith("阿北赞了我").findViewById<View>(R.id.tvNoticeOpt).performClick()
        val mine = open(notices, CommentDetailActivity::class.java)
        waitUntil { mine.findViewById<TextView>(R.id.tvPushText).text.toString() == "周末去看海" }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tvDelete).visibility)

        // The follow lists: they follow each other; she unfollows him, then follows him back from her followers.
        notices.findViewById<View>(R.id.ivRightIcon).performClick()
        val follows = open(notices, RegardListActivity::class.java)
        val meRegard = follows.page("f0")
        waitUntil { meRegard.adapter!!.itemCount == 1 }
        val mutual = meRegard.row(0).findViewById<TextView>(R.id.tvRegard)
        assertEquals("互相关注", mutual.text.toString())
        mutual.performClick()
        waitUntil { meRegard.adapter!!.itemCount == 0 }
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消关注" }
        follows.findViewById<RadioButton>(R.id.rbRegardMe).performClick()
        val regardMe = follows.page("f1")
        waitUntil { regardMe.adapter!!.itemCount == 1 && regardMe.row(0).findViewById<TextView>(R.id.tvRegard).text.toString() == "回关" }
        assertEquals("阿北", regardMe.row(0).findViewById<TextView>(R.id.tvUserName).text.toString())
        regardMe.row(0).findViewById<View>(R.id.tvRegard).performClick()
        waitUntil { regardMe.row(0).findViewById<TextView>(R.id.tvRegard).text.toString() == "互相关注" }
    }

    /** The list of the follow lists' page [tag] ("f0": whom I follow, "f1": who follows me), once the pager shows it. */
    private fun RegardListActivity.page(tag: String): RecyclerView {
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            supportFragmentManager.findFragmentByTag(tag)?.isResumed == true
        }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.rvFollowFans)
    }

    @Test
    fun herProfileShowsHerLatestPost() {
        TestSetup.backend()
        val her = registered("13820000031", "W", "阿青")
        openMain()
        imProfile("阿青", 2)
        post("只有文字")
        registered("13820000032", "M", "小吴")
        val main = openMain()
        UserUtils.openUserInfo(main, her)
        // Created, started and resumed, but not laid out: measuring the profile's layout fails in its pager.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(main).nextStartedActivity).create().start().resume().get()
        val latest = profile.findViewById<PersonalCommentLayout>(R.id.personalLayout)
        waitUntil { latest.findViewById<TextView>(R.id.tvCommentContent).text.toString() == "只有文字" }
        assertEquals(View.VISIBLE, latest.visibility)
        assertEquals(View.GONE, latest.findViewById<View>(R.id.gl_layout).visibility)
        latest.performClick()
        assertEquals("他的动态", started(profile, CommentListActivity::class.java).getStringExtra("title"))
    }

    @Test
    fun sheDeletesHerPostsAndADeletedPostSaysSo() {
        TestSetup.backend()
        val her = registered("13820000021", "W", "小林")
        post("第一条")
        post("第二条")
        registered("13820000022", "M", "小周")
        val first = squareApi.getCommentByUser(com.stone.destiny.moments.mvp.api.model.GetCommentReq("1", "10", her))
            .blockingFirst().data!!.qiySquarePushDTOList.first { it.pushText == "第一条" }.pushId.toString()
        squareApi.likeComment(first).blockingFirst()

        val notices = openNotices(logIn("13820000021"))
        val noticeRows = notices.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { noticeRows.adapter!!.itemCount == 1 }
        CommentListActivity.start(notices, her, "我的动态")
        val list = open(notices, CommentListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows.adapter!!.itemCount == 4 }

        // The second post is deleted meanwhile (from another device): opening it says so.
        val second = squareApi.getCommentByUser(com.stone.destiny.moments.mvp.api.model.GetCommentReq("1", "10", her))
            .blockingFirst().data!!.qiySquarePushDTOList.first { it.pushText == "第二条" }.pushId.toString()
        squareApi.deleteComment(second).blockingFirst()
        rows.row(2).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "动态已被删除" }
        assertFalse(shadowOf(list).peekNextStartedActivity() != null)
        // Its page opened anyway (as a notification opens it): its buttons do nothing, as no post has loaded.
        val unloaded = Robolectric.buildActivity(CommentDetailActivity::class.java, CommentDetailActivity.createIntent(list, second)).setup().get()
        for (button in listOf(R.id.ivMoreIcon, R.id.tvPrivateMessage, R.id.tvIconLike, R.id.tvFlowUser, R.id.ivUserLogo)) unloaded.findViewById<View>(button).performClick()
        assertFalse(unloaded.isFinishing || shadowOf(unloaded).peekNextStartedActivity() != null)

        // Deleting from the post's page asks first; the list then reloads without it.
        rows.row(3).performClick()
        val detail = open(list, CommentDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tvPushText).text.toString() == "第一条" }
        detail.findViewById<View>(R.id.tvDelete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认要删除该条动态吗？", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { detail.isFinishing }
        waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        waitUntil { rows.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvState).visibility)

        // The like notice's post is gone too.
        noticeRows.row(0).findViewById<View>(R.id.tvNoticeOpt).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "动态已被删除" }
        assertFalse(shadowOf(notices).peekNextStartedActivity() != null)
    }
}
