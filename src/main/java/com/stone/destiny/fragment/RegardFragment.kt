/*
 * Shows a paged, pull-to-refresh list of Regard entries for one flag, which it reads from the
 * arguments set by newInstance. Refresh and load-more gestures, onResume and every follow or
 * unfollow reply ask the presenter for pages of that flag. The presenter answers through
 * onRefreshData, which replaces the adapter contents, or onLoadMoreData, which appends to them.
 * Tapping an item opens that user's profile. The follow buttons send a RegardReq and then reload
 * from the first page.
 */
package com.stone.destiny.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.MvpFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stone.destiny.adapter.comment.RegardListAdapter
import com.stone.destiny.adapter.comment.RegardType
import com.stone.destiny.moments.mvp.api.model.Regard
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.presenter.RegardPresenter
import com.stone.destiny.utils.UserUtils
import app.ui.adapter.RegardClickListener
import contract.RegardView
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class RegardFragment : MvpFragment<RegardPresenter>(), RegardView, RegardClickListener {
    companion object {
        private const val KEY_FLAG = "key_flag"
        fun newInstance(flag: String): Fragment {
            val bundle = Bundle()
            // Keeps the flag in the fragment arguments so onInitData can read it back when the
            // fragment is recreated.
            bundle.putString(KEY_FLAG, flag)
            val fragment = RegardFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var flag: String = RegardType.ME_REGARD.value
    /**
     * The adapter is lazy so it is built with the flag read in onInitData. Its first use comes
     * after that assignment, so moving the adapter access earlier would lock the field's default
     * flag into the adapter.
     */
    private val adapter: RegardListAdapter by lazy { RegardListAdapter(flag, this) }
    override fun onInitData(bundle: Bundle?) {
        // Without a stored flag this falls back to REGARD_ME, not to the field's ME_REGARD
        // default.
        flag = arguments?.getString(KEY_FLAG, RegardType.REGARD_ME.value).toString()
        requireView().findViewById<RecyclerView>(R.id.rvFollowFans).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RegardFragment.adapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Later pages load only on an explicit pull-up gesture.
            setEnableAutoLoadMore(false)
            setOnRefreshListener { onRefresh() }
            setOnLoadMoreListener { onLoadMore() }
        }
    }

    private fun onRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).let { refresh ->
            refresh.resetNoMoreData()
        }
        presenter.loadFirstPage(flag)
    }
    private fun onLoadMore() {
        presenter.loadNextPage(flag)
    }
    override fun onFollow(data: Regard) {
        // "0" follows and "1" unfollows; after the reply, the first page reloads and any later
        // loaded pages are dropped.
        val req = RegardReq(data.userId.toString(), "0")
        presenter.submitRegard(req) {
            ToastUtils.showShortToast(it.msg)
            presenter.loadFirstPage(flag)
        }
    }

    override fun onFollowClick(data: Regard) {
        onUnfollow(data)
    }

    override fun onItemClick(data: Regard) {
        UserUtils.openUserInfo(requireContext(), data.userId.toString())
    }

    override fun initImmersionBar() {
    }

    override fun onRefreshData(isEnd: Boolean, regardList: List<Regard>) {
        // The empty image is set from this page alone. The whole list is then replaced, so any
        // pages appended earlier are dropped.
        requireView().findViewById<ImageView>(R.id.iv_empty).visibility =
            if (regardList.isEmpty()) View.VISIBLE else View.GONE
        adapter.setNewInstance(regardList.toMutableList())
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .finishRefresh(0, true, !isEnd)
    }

    override fun onLoadMoreData(isEnd: Boolean, regardList: List<Regard>) {

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .finishLoadMore(0, true, !isEnd)
        // Appends after the existing items instead of replacing them.
        adapter.addData(regardList)
    }

    override val layoutId: Int get() = R.layout.fragment_me_regard

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from a profile opened by onItemClick.
        presenter.loadFirstPage(flag)
    }

    override fun onUnfollow(data: Regard) {
        val req = RegardReq(data.userId.toString(), "1")
        presenter.submitRegard(req) {
            ToastUtils.showShortToast(it.msg)
            presenter.loadFirstPage(flag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
