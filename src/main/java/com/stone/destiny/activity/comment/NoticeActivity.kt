/*
 * Lists the user's notices with pull-to-refresh and load-more, while NoticePresenter holds all
 * paging and calls back onNoticesLoaded for a first page and onMoreNoticesLoaded for later ones.
 * Opening the screen loads the first page and marks notices read with the current time. Row taps
 * arrive through NoticeClickListener. The regard button submits a regard and updates every row of
 * that user, the avatar opens the user's profile, and the notice itself opens the post if it still
 * exists.
 */
package com.stone.destiny.activity.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brideno.common.widgets.TitleBarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.adapter.comment.NoticeAdapter
import com.stone.destiny.moments.mvp.api.model.NoticeItem
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.presenter.NoticePresenter
import com.stone.destiny.utils.UserUtils
import app.ui.adapter.NoticeClickListener
import tang.hlcc.chuchu.R
import app.toast.TimeFormat
import contract.NoticeView
import app.toast.ToastUtils

class NoticeActivity:BaseMvpActivity<NoticePresenter>(),NoticeView,NoticeClickListener{
    companion object{
        fun start(context: Context){
            context.startActivity(
                Intent(context,NoticeActivity::class.java)
            )
        }
    }
    override fun getLayoutId() = R.layout.activity_notice

    /**
     * Created on first use, with this activity as its click listener.
     */
    private val adapter by lazy {
        NoticeAdapter(listener = this)
    }

    private fun openRegardList(){
        RegardListActivity.start(this)
    }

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
        titlebarView.setBackCallback {
            finish()
        }
        // The right title icon opens the regard list.
        titlebarView.setRightIconCallback {
            openRegardList()
        }
       findViewById<RecyclerView>(R.id.recycler_view).run {
           (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
           layoutManager = LinearLayoutManager(this@NoticeActivity)
           adapter = this@NoticeActivity.adapter
       }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setEnableAutoLoadMore(false)
            setOnRefreshListener {
                // Clears any no-more-data state before reloading from the first page.
                resetNoMoreData()
                presenter.loadFirstPage()
            }
            setOnLoadMoreListener {
                presenter.loadNextPage()
            }
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        presenter.loadFirstPage()
        // Marks notices read up to the current local time, in yyyy-MM-dd HH:mm:ss form.
        presenter.markNoticeRead(TimeFormat.formatNow("yyyy-MM-dd HH:mm:ss"))
    }

    override fun onMoreNoticesLoaded(hasMore: Boolean, noticeItems: List<NoticeItem>) {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            // Ends load-more after 50 ms and flags no more data when hasMore is false; the new
            // items are appended afterwards.
            finishLoadMore(50,true,!hasMore)
        }
        adapter.addData(noticeItems)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
    }

    override fun onNoticesLoaded(hasMore: Boolean, noticeItems: List<NoticeItem>) {
        // Replaces all rows, unlike addData in onMoreNoticesLoaded, which appends.
        adapter.setNewInstance(noticeItems.toMutableList())
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            finishRefresh(50,true,!hasMore)
        }
    }

    override fun onRegardClick(view: View, noticeItems: NoticeItem) {
        // Submits the regard for the notice's user with the second field set to "0"; the callback
        // shows the returned message and hides the tapped button.
        presenter.submitRegard(RegardReq(noticeItems.userId.toString(),"0")){
            ToastUtils.showShortToast(it.msg)
            view.visibility = View.GONE
            //这一部是刷新所有相关的条目
            val modelIndex = mutableListOf<NoticeItem>()
            // Matches are collected first and updated afterwards, so every notice from the same
            // user shows regardFlag true, not only the tapped row.
            adapter.data.forEach {
                if (it.userId == noticeItems.userId){
                    modelIndex.add(it)
                }
            }
            modelIndex.forEach {
                it.regardFlag = true
                adapter.notifyItemChanged(adapter.data.indexOf(it))
            }
        }
    }

    override fun onAvatarClick(view: View, noticeItems: NoticeItem) {
        UserUtils.openUserInfo(this,noticeItems.userId.toString())
    }

    override fun onNoticeClick(view: View, noticeItems: NoticeItem) {
        // Checks that the post still exists; if so its detail screen opens, otherwise a toast says
        // the post has been deleted.
        presenter.queryPushSquare(noticeItems.pushId.toString()){
            if (it){
                launcher.launch(CommentDetailActivity.createIntent(this,noticeItems.pushId.toString()))
            }else{
                ToastUtils.showShortToast("动态已被删除")
            }
        }
    }
}
