/*
 * Shows one square post in detail. afterCreate asks SquarePresenter for the post named by the
 * pushId extra, and the result arrives through showCommentDetail, which stores it in detailInfo
 * and fills the header, text, image grid, label and action row. Until that callback runs
 * detailInfo is unset, so most click handlers registered in onRestoreState check it before acting.
 * Like, follow, unfollow, delete and chat actions each go through a presenter call whose success
 * lambda updates detailInfo and the views, then posts an event on the event bus so other
 * subscribers can mirror the change.
 */
package com.stone.destiny.activity.comment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import event.EventBus as EventDispatcher
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import com.brideno.common.logcat.Logger
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.widgets.TitleBarView
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.activity.communicate.ReportActivity
import com.stone.destiny.adapter.comment.LikeUserAdapter
import com.stone.destiny.adapter.comment.NineGridAdapter
import com.stone.destiny.moments.dialog.MoreBottomDialog
import com.stone.destiny.moments.mvp.api.model.CommentDetailResp
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.SquareListReq
import com.stone.destiny.moments.mvp.api.model.SquarePushBean
import com.stone.destiny.moments.mvp.presenter.SquarePresenter
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.highlightText
import com.stone.destiny.utils.UserUtils
import contract.SquareView
import de.hdodenhof.circleimageview.CircleImageView
import me.simple.view.NineGridView
import movement.ClickableMovementMethod
import app.push.LikeEvent
import app.push.PushIdEvent
import app.push.RegardEvent
import tang.hlcc.chuchu.R
import app.support.AnalyticsUtil
import app.support.PreferencesStore
import app.toast.ToastUtils as ToastHelper

class CommentDetailActivity : BaseMvpActivity<SquarePresenter>(), SquareView,
    MoreBottomDialog.MoreBottomCallback {
    /**
     * Assigned only in showCommentDetail. The like, follow and unfollow success lambdas write back
     * into it, so the in-memory post stays in step with what the screen shows.
     */
    private lateinit var detailInfo: SquarePushBean

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    override fun useImmersionBar(): Boolean {
        return true
    }

    override fun useScreenAdapt(): Boolean {
        return true
    }

    /**
     * Lets the layout draw under a transparent status bar with the title bar kept clear of it,
     * uses dark status icons and matches the navigation bar to the status bar colour.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.run {
            fitsSystemWindows(false)
            titleBar(findViewById<TitleBarView>(R.id.titleBar))
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }
    }

    /**
     * Wires the listeners and applies the layout for a post that is not the viewer's own and whose
     * author is not followed, before any data exists; showCommentDetail later reapplies visibility
     * from the loaded flags.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        setupClickListeners()
        updateActionVisibility(selfFlag = false, regardFlag = false)
    }

    override fun onReport(item: SquarePushBean) {
        ReportActivity.start(this@CommentDetailActivity, item.userId.toString())
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Only the fourth request field is set, carrying the extra stored by start or
        // createIntent; a launch without that extra passes null.
        val request = SquareListReq(null, null, null, intent.getStringExtra(KEY_PUSH_ID))
        presenter.loadCommentDetail(request)
    }

    override fun onError(throwable: WrapperException) {
        super.onError(throwable)
        ToastHelper.showShortToast(throwable.msg.toString())
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtil.onPageEnd("SquarePage")
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtil.onPageStart("SquarePage")
    }

    /**
     * deleteFlag "1" removes the follow. On success the follow button is shown again and
     * regardFlag is cleared, so a later updateActionVisibility call would also show it.
     */
    override fun onUnregard(b: SquarePushBean) {
        val request = RegardReq(regardUserId = b.userId.toString(), deleteFlag = "1")
        presenter.followUser(request) {
            ToastHelper.showShortToast(it.msg)
            findViewById<TextView>(R.id.tvFlowUser).visibility = View.VISIBLE
            detailInfo.regardFlag = false
            EventDispatcher.post(RegardEvent(false, b.userId))
        }
    }

    /**
     * deleteFlag "0" creates the follow. The request reads the user id from detailInfo and the
     * event reads it from b; followUser passes detailInfo itself, so both match there.
     */
    override fun onRegard(b: SquarePushBean) {
        val request = RegardReq(regardUserId = detailInfo.userId.toString(), deleteFlag = "0")
        presenter.followUser(request) {
            ToastHelper.showShortToast(it.msg)
            findViewById<TextView>(R.id.tvFlowUser).visibility = View.GONE
            detailInfo.regardFlag = true
            EventDispatcher.post(RegardEvent(true, b.userId))
        }
    }

    @SuppressLint("")
    override fun showCommentDetail(lists: CommentDetailResp) {
        // Everything on screen comes from the qiySquarePushDTO part of the response.
        detailInfo = lists.qiySquarePushDTO
        Glide.with(this).load(detailInfo.userLogo)
            .into(findViewById<CircleImageView>(R.id.ivUserLogo))
        // Any occurrence of the literal "rumorCenter" in the name is replaced by a fixed display
        // label.
        findViewById<TextView>(R.id.tvUserName).text =
            detailInfo.userName.replace("rumorCenter", "示例辟谣中心")
        findViewById<MaterialTextView>(R.id.tvPushText).text = detailInfo.pushText
        // The grid is hidden when there are no image URLs, but an adapter is still attached either
        // way.
        findViewById<NineGridView>(R.id.nineGridView).visibility =
            if (detailInfo.imageUrls.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<NineGridView>(R.id.nineGridView).adapter =
            NineGridAdapter(detailInfo.imageUrls)
        findViewById<TextView>(R.id.tvPushTime).text = detailInfo.pushTime

        findViewById<ImageView>(R.id.tvDelete).visibility =
            if (detailInfo.selfFlag) View.VISIBLE else View.GONE

        updateActionVisibility(detailInfo.selfFlag, detailInfo.regardFlag)

        // The label row appears only for non-empty label text, and only then gets a movement
        // method so its highlighted spans can receive clicks.
        findViewById<TextView>(R.id.tvLabel).visibility =
            if (!TextUtils.isEmpty(detailInfo.pushLabelText)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(detailInfo.pushLabelText)) {
            findViewById<TextView>(R.id.tvLabel).apply {
                movementMethod = ClickableMovementMethod.getInstance()
            }
            // Clicking a highlighted match only logs the matched text.
            findViewById<TextView>(R.id.tvLabel).highlightText(
                detailInfo.pushLabelText, "", 1,
                callback = { _: View, matcherResult: MatchResult ->
                    Logger.info(matcherResult.value)
                }
            )
        }
        // The owner sees who liked the post as an avatar grid eight columns wide; turning off
        // change animations lets items rebind without a cross-fade. Other viewers instead get the
        // like count and icon.
        if (detailInfo.selfFlag) {
            (findViewById<RecyclerView>(R.id.rvSelfLikeList).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            findViewById<RecyclerView>(R.id.rvSelfLikeList).apply {
                layoutManager = GridLayoutManager(this@CommentDetailActivity, 8)
                adapter = LikeUserAdapter(detailInfo.likeUserHeadUrlList)
            }
        } else {
            updateLikeView(detailInfo.likeFlag, detailInfo.likeCount)
        }
    }

    private fun setupClickListeners() {
        findViewById<TitleBarView>(R.id.titleBar).setBackCallback {
            finish()
        }
        // Clicks before the detail has loaded are ignored, because every action reads detailInfo.
        findViewById<ImageView>(R.id.ivMoreIcon).setOnClickListener {
            if (::detailInfo.isInitialized) showMoreDialog()
        }
        // No load check here: the delete button stays hidden until showCommentDetail finds
        // selfFlag true.
        findViewById<ImageView>(R.id.tvDelete).setOnClickListener {
            DialogHelper.showChooseDialog(this@CommentDetailActivity,
                "确认要删除该条动态吗？",
                "",
                {
                    deletePush()
                },
                "")

        }
        findViewById<TextView>(R.id.tvPrivateMessage).setOnClickListener {
            if (::detailInfo.isInitialized) onPrivateMessage()
        }
        findViewById<TextView>(R.id.tvIconLike).setOnClickListener {
            if (::detailInfo.isInitialized) toggleLike()
        }
        findViewById<TextView>(R.id.tvFlowUser).setOnClickListener {
            if (::detailInfo.isInitialized) followUser()
        }
        findViewById<CircleImageView>(R.id.ivUserLogo).setOnClickListener {
            if (::detailInfo.isInitialized) UserUtils.openUserInfo(
                this@CommentDetailActivity,
                detailInfo.userId.toString(),
                detailInfo.customerServiceFlag
            )
        }
    }

    /**
     * The PushIdEvent carries the deleted id so subscribers can drop the post, then the screen
     * closes.
     */
    private fun deletePush() {
        presenter.deletePush(detailInfo.pushId.toString()) {
            val pushIdEvent = PushIdEvent(detailInfo.pushId.toString())
            EventDispatcher.post(pushIdEvent)
            ToastHelper.showShortToast(it.msg)
            this@CommentDetailActivity.finish()
        }
    }

    private fun followUser() {
        onRegard(detailInfo)
    }

    /**
     * The token from preferences is used only on the customer service branch, where the chat
     * target comes from the presenter instead of the post's user id.
     */
    private fun onPrivateMessage() {
        val data: JsonObject = JsonObject()
        //token
        data.addProperty("token", PreferencesStore.getString2("http_token", ""))
        if (!detailInfo.customerServiceFlag) {
            UserUtils.openChat(this@CommentDetailActivity, detailInfo.userId.toString())
        } else {
            presenter.getCustomerServiceInfo(data) {
                UserUtils.openChat(this@CommentDetailActivity, it.customerServiceId.toString(), true)
            }
        }
    }

    /**
     * The success lambda adjusts the count itself. For example, likeFlag false with likeCount 5:
     * praising sets the count to 6 and shows icon_like; tapping again cancels and returns it to 5
     * with icon_unlike.
     */
    private fun toggleLike() {
        if (!detailInfo.likeFlag) {
            presenter.praisePush(detailInfo.pushId.toString()) {
                ToastHelper.showShortToast(it.msg)
                detailInfo.likeCount += 1
                updateLikeView(true, detailInfo.likeCount)
                val likeEvent = LikeEvent(true, detailInfo.pushId)
                EventDispatcher.post(likeEvent)
            }
        } else {
            presenter.cancelPraise(detailInfo.pushId.toString()) {
                ToastHelper.showShortToast(it.msg)
                detailInfo.likeCount -= 1
                updateLikeView(false, detailInfo.likeCount)
                val likeEvent = LikeEvent(false, detailInfo.pushId)
                EventDispatcher.post(likeEvent)
            }
        }
    }

    private fun showMoreDialog() {
        MoreBottomDialog.show(detailInfo, this@CommentDetailActivity, this@CommentDetailActivity)
    }

    /**
     * Writes the flag and count into detailInfo as well as the view, so toggleLike reads the new
     * state on the next tap.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateLikeView(like: Boolean, count: Int) {
        detailInfo.likeFlag = like
        detailInfo.likeCount = count
        findViewById<TextView>(R.id.tvIconLike).text = count.toString()
        var drawable = findViewById<TextView>(R.id.tvIconLike).resources.getDrawable(
            R.mipmap.icon_unlike
        )
        if (like) {
            drawable = findViewById<TextView>(R.id.tvIconLike).resources.getDrawable(
                R.mipmap.icon_like
            )
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set or the
        // icon would not appear.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tvIconLike).setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )
    }

    /**
     * Owner mode shows the self-like row and list and hides like, chat, follow and more. For
     * example, selfFlag false with regardFlag true shows like, chat and more but hides follow.
     */
    private fun updateActionVisibility(selfFlag: Boolean, regardFlag: Boolean) {
        with(findViewById<TextView>(R.id.tvIconLike)) {
            visibility = if (selfFlag) View.GONE else View.VISIBLE
        }
        with(findViewById<TextView>(R.id.tvPrivateMessage)) {
            visibility = if (selfFlag) View.GONE else View.VISIBLE
        }
        with(findViewById<TextView>(R.id.tvFlowUser)) {
            visibility = if (selfFlag || regardFlag) View.GONE else View.VISIBLE
        }
        with(findViewById<TextView>(R.id.tvSelfIconLike)) {
            visibility = if (selfFlag) View.VISIBLE else View.GONE
        }
        with(findViewById<RecyclerView>(R.id.rvSelfLikeList)) {
            visibility = if (selfFlag) View.VISIBLE else View.GONE
        }
        with(findViewById<ImageView>(R.id.ivMoreIcon)) {
            visibility = if (selfFlag) View.GONE else View.VISIBLE
        }
    }

    /**
     * start and createIntent both store the pushId under KEY_PUSH_ID, the key afterCreate reads
     * back.
     */
    companion object {
        private const val KEY_PUSH_ID = "pushId"
        fun start(context: Context, pushId: String) {
            context.startActivity(
                Intent(
                    context,
                    CommentDetailActivity::class.java
                ).putExtra(KEY_PUSH_ID, pushId)
            )
        }

        fun createIntent(context: Context, pushId: String): Intent {
            return Intent(
                context,
                CommentDetailActivity::class.java
            ).putExtra(KEY_PUSH_ID, pushId)
        }
    }

}
