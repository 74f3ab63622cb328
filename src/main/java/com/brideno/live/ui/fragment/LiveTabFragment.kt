/*
 * Hosts the live list in a one-page ViewPager2 under a status-bar-styled frame, plus a badge
 * button for starting a broadcast. Each time the tab becomes visible, the presenter reloads the
 * live type, and onTypeLoaded stores it and shows the badge with an icon chosen by
 * debutPermission. A debounced badge tap either starts broadcasting directly or, without
 * permission, asks the presenter for base data. The returned code then maps to a recharge screen,
 * a verification prompt, a level dialog or a toast.
 */
package com.brideno.live.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.base.LazyMvpFragment
import call.CallManager
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.ext.debounce as singleClick
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.presenter.LiveTabPresenter
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.services.UserServiceFacade
import com.brideno.live.ui.dialog.LiveLevelLowDialog
import ui.LiveTabView
import app.binding.PagerBinding as FragmentLiveTabBinding
import app.binding.PagerBinding
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.view.binding.fragmentViewBinding

/**
 * 直播列表tab fragment
 */
class LiveTabFragment : LazyMvpFragment<LiveTabPresenter>(), LiveTabView {

    companion object {
        fun create() = LiveTabFragment()
    }

    private val binding by fragmentViewBinding(PagerBinding::bind)

    private val liveListFragment by lazy { LiveListFragment.create() }
    /**
     * The list holds the same instance as liveListFragment, so refreshCurrentList reaches the page
     * the pager shows.
     */
    private val fragments: List<LiveListFragment> = mutableListOf(liveListFragment)
    /**
     * Assigned only in onTypeLoaded; forwardToLive reads it, so a badge tap must come after the
     * first type load or lateinit throws.
     */
    private lateinit var liveParam: LiveTypeResp

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_tab
    }

    override fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            // contentFrame is treated as the title bar so its content sits below the transparent
            // status bar.
            titleBar(binding.contentFrame)
            transparentStatusBar()
            navigationBarColor(R.color.live_tab_status_bar)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }
        immersionBar.init()
    }

    override fun onViewInit(savedInstanceState: Bundle?) {
        binding.viewPager.adapter = TabPagerAdapter(this)
        binding.badgeImage.singleClick {
            forwardToLive()
        }
    }

    override fun onVisible() {
        // Reloading on every visibility keeps the badge icon and debutPermission current.
        presenter.loadLiveTypes()
    }

    /**
     * 进入直播页面
     */
    private fun forwardToLive() {
        if (!liveParam.debutPermission) {
            // 开播权限的结果回调
            presenter.loadBaseData {
                forwardResult(it)
            }
        } else {
            startLive()
        }
    }

    private fun forwardResult(respData: BaseRespData) {
        when {
            // Only code 0 opens the recharge screen; each other listed code gets its own prompt,
            // and any unlisted code shows its msg as a toast.
            respData.code == 0 -> {
                DiamondServiceFacade.showRecharge(requireContext())
            }

            // 未完成真人认证
            respData.code == 30001057 -> {
                // Both verification prompts send the user to the profile screen on confirm; only
                // the confirm button gets a handler.
                val wrapperItemClick: (View) -> Unit = {
                    UserServiceFacade.openProfile(requireContext())
                }
                DiamondServiceFacade.showConfirmDialog(
                    requireContext(),
                    "请先在认证中心完成真人认证",
                    "立刻去",
                    wrapperItemClick,
                    "稍后再去"
                )
            }

            // 未完成实名认证
            respData.code == 30001056 -> {
                val wrapperItemClick: (View) -> Unit = {
                    UserServiceFacade.openProfile(requireContext())
                }
                DiamondServiceFacade.showConfirmDialog(
                    requireContext(),
                    "请先在认证中心完成实名认证",
                    "立刻去",
                    wrapperItemClick,
                    "稍后再去"
                )
            }

            // 等级不足
            respData.code == 30001016 -> {
                LiveLevelLowDialog.show(requireContext(), respData.msg)
            }

            else -> {
                ToastUtils.showShortToast(respData.msg)
            }
        }
    }

    override fun onTypeLoaded(result: LiveTypeResp) {
        this.liveParam = result
        binding.badgeImage.visibility = View.VISIBLE
        if (result.debutPermission) {
            binding.badgeImage.setImageResource(R.mipmap.base_debut_icon)
        } else {
            binding.badgeImage.setImageResource(R.mipmap.base_level_icon)
        }
    }

    /**
     * 开始直播，通话中不能开播
     */
    private fun startLive() {
        val callState = CallManager.isInCall()
        // Returns before initializing, so no broadcast starts during an active call.
        if (callState) {
            val callStateMsg = getString(R.string.live_text_calling_canot_live)
            ToastUtils.showShortToast(callStateMsg)
            return
        }
        DiamondServiceFacade.initialize(requireContext())
    }

    /**
     * Tab Pager
     */
    inner class TabPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * Returns the stored instance instead of a new one, so the pager and refreshCurrentList
         * share the same page.
         */
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }

    fun refreshCurrentList() {
        // Has no effect until the list fragment has done its first lazy load.
        liveListFragment.finishRefreshIfNeeded()
    }
}
