/*
 * Shows one user's comments as a three-level expandable list, where years hold month-day groups
 * and those hold comment rows, with pull-to-refresh and manual load-more. afterCreate reads the
 * target user and calls refresh, which resets the page to 1. loadNextPage raises the page instead.
 * Both hand the shared comments list and a GetCommentReq to the presenter. The presenter answers
 * through onCommentsLoaded, which settles the refresh layout and rebuilds the whole adapter, or
 * through onError, which rolls the page back. showLoading and dismissLoading toggle the loading
 * flag that the refresh and load-more listeners check before starting another request.
 */
package com.stone.destiny.activity.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.widgets.TitleBarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.adapter.comment.groupie.CommentPushItem
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import com.stone.destiny.moments.mvp.api.model.SquarePushBean
import com.stone.destiny.moments.mvp.api.model.group.CommentItemYear
import com.stone.destiny.moments.mvp.presenter.SquarePresenter
import com.stone.destiny.utils.UserManager
import com.xwray.groupie.ExpandableGroup
import app.push.PushIdEvent
import groupie.ui.ItemAdapter
import com.xwray.groupie.Group
import app.comment.header.MonthDayHeaderItem
import app.comment.header.YearHeaderItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tang.hlcc.chuchu.R
import contract.SquareView
import app.toast.ToastUtils

//按年、月日分组展示指定用户的评论列表
class CommentListActivity: BaseMvpActivity<SquarePresenter>(),SquareView{
    /**
     * start is the entry point; the user id and title travel as extras that afterCreate and
     * onRestoreState read back.
     */
    companion object{
        private val TITLE_EXTRA = "title"
        private val USER_ID_EXTRA = "userId"
        fun start(context: Context,userId:String,title:String){
            context.startActivity(
                Intent(context,CommentListActivity::class.java)
                    .putExtra(USER_ID_EXTRA,userId)
                    .putExtra(TITLE_EXTRA,title)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_comment_list

    private val adapter: ItemAdapter = ItemAdapter()
    private val sections = mutableListOf<Group>()
    private lateinit var groupLayoutManager: GridLayoutManager
    /**
     * Created on first use; refresh clears this same list, and it is passed to every load request.
     */
    private val lazyComments:Lazy<MutableList<CommentItemYear>> = lazy {
        mutableListOf()
    }
    private val comments by lazyComments
    /**
     * onActivityResult compares the result code against this value, and it is handed to
     * PublishCommentsActivity when that screen is opened.
     */
    private val requestCode = 23
    private var targetUserId = ""
    /**
     * One-based page index; refresh sets it to 1, loadNextPage raises it before the request, and
     * onError lowers it again.
     */
    private var pageNumber = 1
    private val pageSize = 10
    /**
     * True between showLoading and dismissLoading; while it is set, refresh and load-more gestures
     * start no request.
     */
    @Volatile
    private var loading:Boolean = false

    /**
     * Clears the adapter and rebuilds it from the given list only, so whatever list arrives must
     * carry every row meant to be visible. Each comment row's callback opens that comment through
     * deleteComment.
     */
    private fun populateGroups(comments:List<CommentItemYear>){
        adapter.clear()
        comments.forEach {
            val ec = ExpandableGroup(YearHeaderItem(it))
            adapter.add(ec)
            it.monthDayList.forEach { md ->
                val mdGroup = ExpandableGroup(MonthDayHeaderItem(md))
                ec.add(mdGroup)
                md.commentDataList.forEach { pb->
                    val pushItem = CommentPushItem(pb){
                        deleteComment(pb)
                    }
                    mdGroup.add(pushItem)
                }
            }
        }
    }

    private fun loadNextPage(){
        // Raised before the request so the call asks for the next page; onError undoes this if the
        // call fails.
        pageNumber++
        presenter.loadCommentsByUser(comments,GetCommentReq(pageNumber.toString(),pageSize.toString(),targetUserId))
    }

    private fun refresh(){
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Clears the no-more-data state left by a short last page, so load-more works again after
        // refreshing.
        refreshLayout.resetNoMoreData()
        comments.clear()
        pageNumber = 1
        presenter.loadCommentsByUser(comments,GetCommentReq(pageNumber.toString(),pageSize.toString(),targetUserId))
    }

    private fun deleteComment(pb:SquarePushBean){
        // Checks that the post still exists before opening its detail screen; otherwise a toast
        // says the post has been deleted.
        presenter.checkPushValid(pb.pushId.toString()){
            if (it){
                launcher.launch(CommentDetailActivity.createIntent(this,pb.pushId.toString()))
            }else{
                ToastUtils.showShortToast("动态已被删除")
            }
        }
    }

    private fun openPublishPage(){
        launcher.launch(PublishCommentsActivity.createIntent(this,requestCode))
    }
    override fun shouldCleanupMemory(): Boolean = true

    override fun useScreenAdapt(): Boolean = true

    override fun useImmersionBar(): Boolean = true

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.run {
            fitsSystemWindows(false)
            titleBar(findViewById<TitleBarView>(R.id.titleBarView))
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true,0.2f)
            transparentStatusBar()
            init()
        }

    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        val titlebarView = findViewById<TitleBarView>(R.id.titleBarView)
        titlebarView.setTitle(intent.getStringExtra(TITLE_EXTRA).toString())
        titlebarView.setBackCallback {
            finish()
        }
        // The right icon opens the notices of one's own posts (likes and follows); another's list has none.
        if (UserManager.getUserInfoOrLoad()?.id == intent.getStringExtra(USER_ID_EXTRA)) {
            titlebarView.setRightIconCallback { NoticeActivity.start(this) }
        } else {
            titlebarView.findViewById<View>(R.id.ivRightIcon).visibility = View.GONE
        }
        // Six grid columns; the adapter's span size lookup decides how many of them each row
        // takes.
        adapter.setSpanCount(6)
        groupLayoutManager = GridLayoutManager(this,adapter.getSpanCount())
        groupLayoutManager.spanSizeLookup = adapter.getSpanSizeLookup()
        findViewById<RecyclerView>(R.id.recycler_view).run {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = groupLayoutManager
            adapter = this@CommentListActivity.adapter
        }
        adapter.clear()
        adapter.addAll(sections)
        findViewById<ImageView>(R.id.comments_publish).setOnClickListener {
            openPublishPage()
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        targetUserId = intent.getStringExtra(USER_ID_EXTRA).toString()
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setOnRefreshListener {
            if (!loading){
                refresh()
            }
        }
        refreshLayout.setOnLoadMoreListener {
            if (!loading){
                loadNextPage()
            }
        }
        refreshLayout.setEnableAutoLoadMore(false)
        refresh()
    }

    override fun onActivityResult(result: ActivityResult?) {
        super.onActivityResult(result)
        // Any result whose code equals requestCode reloads the list from page 1.
        if (result?.resultCode == requestCode){
            refresh()
        }
    }

    override fun onCommentsLoaded(commentItems: List<CommentItemYear>, getCommentReq: GetCommentReq) {
        findViewById<TextView>(R.id.tvState).run {
            visibility = if (commentItems.isEmpty()) View.VISIBLE else  View.GONE
            // The empty-state text addresses the viewer as 您 on their own list and as 她 on another
            // user's list.
            text = if (UserManager.getUserInfoOrLoad()?.id == targetUserId){
                getString(R.string.text_not_comment_tips,"您")
            }else{
                getString(R.string.text_not_comment_tips,"她")
            }
        }
        findViewById<ImageView>(R.id.iv_empty).run {
            visibility = if (commentItems.isEmpty()) View.VISIBLE else  View.GONE
        }
        val layout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Page 1 ends a refresh and later pages end a load-more. No more data is flagged when
        // pageCount is below pageSize: a pageCount of 4 against 10 stops further loading, while 10
        // against 10 leaves it open.
        if (pageNumber <= 1){
            layout.finishRefresh(0,true, getCommentReq.pageCount < pageSize)
        }else{
            layout.finishLoadMore(0,true, getCommentReq.pageCount < pageSize)
        }
        populateGroups(commentItems)
    }

    override fun onError(exception: WrapperException) {
        super.onError(exception)
        // Steps back so the next load-more asks for the failed page again: a failure on page 3
        // leaves 2, and the retry raises it back to 3.
        if (pageNumber > 1) pageNumber--
        ToastUtils.showShortToast(exception.msg.toString())
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Both are ended because the failed call may have come from either gesture.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun showLoading() {
        loading = true
    }

    override fun dismissLoading() {
        loading = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PushIdEvent){
        refresh()
    }
}
