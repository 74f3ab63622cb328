/*
 * Shows the user's live-streaming statistics and loads them through the presenter, both when the
 * screen is created and on each pull-to-refresh. The presenter's loading callbacks start and stop
 * the refresh layout's spinner. The result either fills four item views inside a scroll view or,
 * when no live time is recorded, hides them and shows a placeholder text instead.
 */
package com.stone.destiny.activity.live.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import app.binding.LiveRoomBinding as ActivityLiveDataBinding
import app.binding.LiveRoomBinding
import com.brideno.live.mvp.bean.MineLiveDataResp
import com.brideno.live.mvp.presenter.LiveDataPresenter
import com.stone.destiny.activity.BaseMvpActivity
import ui.LiveDataView
import app.view.binding.activityViewBinding

/**
 * 我的直播数据
 */
class MineLiveDataActivity : BaseMvpActivity<LiveDataPresenter>(), LiveDataView {
    private val binding: LiveRoomBinding by activityViewBinding(LiveRoomBinding::inflate)

    override fun initImmersionBar() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            titleBar(binding.titleBar)
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }.init()
    }

    /**
     * The refresh listener repeats the same load as afterCreate, with the same null argument, so a
     * pull-to-refresh reloads exactly what the first load fetched.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        binding.titleBar.setBackCallback {
            finish()
        }
        binding.refreshLayout.setOnRefreshListener {
            presenter.loadMineLiveData(null)
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        presenter.loadMineLiveData(null)
    }

    override fun showLoading() {
        // autoRefresh makes any presenter-driven load look like a pull-to-refresh, and
        // finishRefresh in dismissLoading stops it again.
        binding.refreshLayout.autoRefresh()
    }

    override fun dismissLoading() {
        binding.refreshLayout.finishRefresh()
    }

    override fun showLiveData(result: MineLiveDataResp) {
        // Data counts as present when any of the four live times is above zero. For example,
        // values of 0, 0, 0, 5 show the scroll view, while all zeros, or only negative values,
        // show textView0 instead.
        val haveData = result.liveDataDTO.todayLiveTime > 0
                || result.liveDataDTO.yesterdayLiveTime > 0
                || result.liveDataDTO.lastWeekLiveTime > 0
                || result.liveDataDTO.thisWeekLiveTime > 0
        // The scroll view and textView0 are always set to opposite visibilities, so exactly one of
        // them is shown.
        binding.scrollView.visibility = if (haveData) View.VISIBLE else View.GONE
        binding.textView0.visibility = if (haveData) View.GONE else View.VISIBLE
        // The index passed to setData does not follow the binding names (itemView2=1, itemView3=2,
        // itemView1=3, itemView0=4), so keep each pairing when reordering views.
        binding.itemView2.run {
            bindData(1, result.liveDataDTO)
        }
        binding.itemView3.run {
            bindData(2, result.liveDataDTO)
        }
        binding.itemView1.run {
            bindData(3, result.liveDataDTO)
        }
        binding.itemView0.run {
            bindData(4, result.liveDataDTO)
        }
    }

    companion object {
        /**
         * No extras are passed; the screen fetches everything itself.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MineLiveDataActivity::class.java))
        }
    }
}
