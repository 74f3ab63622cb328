/*
 * Shows a pull-to-refresh list of live rooms driven by LiveListPresenter: refresh and load-more
 * gestures call the presenter, and its callbacks replace or append adapter data and close the
 * matching spinner. Tapping a row asks the presenter to check that room's channel, then
 * onRoomState either refreshes the list or opens the room switcher. LiveListRefreshHelper follows
 * this fragment's lifecycle and list scrolling, and its poll callback triggers a refresh.
 */
package com.brideno.live.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.banner.BannerItem
import app.ui.base.LazyMvpFragment
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.live.common.LiveListRefreshHelper
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.presenter.LiveListPresenter
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.ui.adapter.livelist.LiveListAdapter
import ui.LiveListView
import app.binding.RefreshListBinding2 as FragmentLiveListBinding
import app.binding.RefreshListBinding2
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.view.binding.fragmentViewBinding

/**
 * 直播列表
 */
open class LiveListFragment : LazyMvpFragment<LiveListPresenter>(), LiveListView {

    companion object {

        fun create() = LiveListFragment()
    }

    private val binding by fragmentViewBinding(RefreshListBinding2::bind)

    private val adapter by lazy {
        LiveListAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_list
    }

    override fun onViewInit(savedInstanceState: Bundle?) {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableAutoLoadMore(true)
        // Load-more stays off until a loaded page shows there may be more rows.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            onLazyLoad()
        }

        binding.refreshLayout.setOnLoadMoreListener {
            presenter.loadNextPage()
        }

        adapter.setOnItemClickListener { _, _, position ->
            enterRoom(position)
        }

        lifecycle.addObserver(LiveListRefreshHelper)
        LiveListRefreshHelper.attachScrollListener(binding.recyclerView)
        LiveListRefreshHelper.setPollCallback {
            // The poll is ignored while activityCreated is false, so no refresh starts before the
            // host is ready.
            if (activityCreated) {
                binding.refreshLayout.autoRefresh()
            }
        }
    }

    private fun enterRoom(position: Int) {
        // When the adapter holds a live item, a tap at position 3 sends 2 to the presenter, while
        // the row itself is still read at adapter position 3.
        val pos = if (adapter.hasLiveItem()) {
            position - 1
        } else {
            position
        }
        val bannerItem = adapter.data[position] as BannerItem
        val bannerInfo = bannerItem.data as RoomInfo
        presenter.checkChannelStatus(pos, bannerInfo.channelId)
    }

    override fun onLazyLoad() {
        // 恢复自动刷新
        LiveListRefreshHelper.setAutoRefreshEnabled(true)
        // Clearing the no-more-data flag lets load-more work again after an earlier short page
        // ended the list.
        binding.refreshLayout.resetNoMoreData()
        presenter.refresh()
    }

    override fun initImmersionBar() {

    }

    override fun onError(throwable: WrapperException) {
        super.onError(throwable)
        // Both spinners are closed as failed because the error may come from either a refresh or a
        // load-more.
        binding.refreshLayout.finishRefresh(false)
        binding.refreshLayout.finishLoadMore(false)
    }

    override fun onRefreshLoaded(isRefresh: Boolean, list: List<BannerItem>) {
        binding.refreshLayout.finishRefresh(true)
        adapter.setList(list)
        // A page with fewer than 15 items turns load-more off; 15 or more keeps it on.
        binding.refreshLayout.setEnableLoadMore(list.size >= 15)
    }

    override fun onLoadMoreLoaded(isRefresh: Boolean, list: List<BannerItem>) {
        binding.refreshLayout.finishLoadMore(true)
        adapter.addData(list)
        binding.refreshLayout.setEnableLoadMore(list.size >= 15)
    }

    override fun onRoomState(position: Int, list: List<String>) {
        // An empty state list means the room is closed, so the list is refreshed; otherwise the
        // switcher opens at pos with every room the adapter holds.
        if (list.isEmpty()) {
            ToastUtils.showShortToast("该直播间已关闭")
            binding.refreshLayout.autoRefresh()
        } else {
            val roomInfoList = adapter.getRoomInfos()
            DiamondServiceFacade.showRoomSwitcher(
                requireContext(), ArrayList(roomInfoList), position
            )
        }
    }

    open fun finishRefreshIfNeeded() {
        // Does nothing until the first lazy load has happened.
        if (isLoaded) {
            binding.refreshLayout.autoRefresh()
        }
    }
}
