/*
 * Shows live tasks in a bottom popup and lets three rewards be claimed. onCreate fills five
 * progress bars from the LiveTaskDTO, then calls refreshRewardViews. Each reward tap sends a
 * TaskReceiveReq through LivePresenter.receiveTask. On a zero response code, the handler sets the
 * matching received flag on the shared data object and runs refreshRewardViews again. The DTO's
 * flags are the only state from which the reward buttons are derived.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.live.mvp.bean.LiveTaskDTO
import com.brideno.live.mvp.bean.TaskReceiveReq
import com.brideno.live.mvp.presenter.LivePresenter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.TaskProgressBinding
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.user.GuestUserInfo
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class TodayTaskBottomDialog(
    context: Context,
    val data: LiveTaskDTO,
    val presenter: LivePresenter
) : BottomPopupView(context) {
    /**
     * Assigned in onCreate() before any click listener exists, so the claim callbacks always find it set.
     */
    private lateinit var binding: TaskProgressBinding
    companion object {
        /**
         * Builds and shows a new dialog on each call. The popup dismisses on an outside touch, has
         * a shadow background and cannot be dragged.
         */
        fun show(context: Context, data: LiveTaskDTO, presenter: LivePresenter){
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .dismissOnTouchOutside(true)
                .enableDrag(false)
                .isDestroyOnDismiss(false)
                .hasShadowBg(true)
                .asCustom(TodayTaskBottomDialog(context, data, presenter))
                .show()
        }
    }

    // Popup content is ready: bind the views and fill in the task progress
    override fun onCreate() {
        super.onCreate()
        binding = TaskProgressBinding.bind(this.popupImplView)
        bindRewardClicks(binding)
        binding.bottomImage.setOnClickListener { dismiss() }
        binding.progressBar3.setTitle("本次开播${data.currTimeConfig}分钟")
        // progressBar3 and progressBar1 show only a completed state taken from a flag, while the
        // other three bars show a value against a configured target.
        binding.progressBar3.setCompleted(data.todayTenMinutes)
        binding.progressBar1.setTitle("连续开播${data.seriesTimeConfig}分钟")
        binding.progressBar1.setCompleted(data.todaySixtyMinutes)
        binding.progressBar4.setTitle("累计开播${data.sumDurationConfig}分钟")
        // todaySumDuration is divided by 60 before it is shown against sumDurationConfig. If the
        // value is an integer, 3599 gives 59.
        binding.progressBar4.setProgress(data.todaySumDuration / 60, data.sumDurationConfig)
        binding.progressBar5.setTitle("开播${data.thisWeekDaysConfig}个有效天")
        binding.progressBar5.setProgress(data.thisWeekDays, data.thisWeekDaysConfig)
        binding.progressBar2.setTitle("本周直播收益${data.thisWeekAmtConfig}金币")
        binding.progressBar2.setProgress(data.thisWeekLiveAmt, data.thisWeekAmtConfig)
        // Sets the reward buttons' enabled state and text from the DTO flags, the same way a
        // successful claim does later.
        refreshRewardViews(binding)
    }

    private fun bindRewardClicks(binding: TaskProgressBinding) {
        // Each reward view has its own claim handler. The three handlers differ only in the task
        // code they send and the flag they set.
        binding.tvTodayReward.setDebouncedClickListener { claimTodayReward() }
        binding.tvValidDaysReward.setDebouncedClickListener { claimWeekReward() }
        binding.tvIncomingReward.setDebouncedClickListener { claimWeekAmtReward() }
    }

    private fun claimTodayReward() {
        // The request carries the current user's id, the fixed value "THIS" and a task code. The
        // other two claim handlers build the same shape.
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "THIS", "LIVE_TIME")
        presenter.receiveTask(req){ baseResp ->
            ToastUtils.showShortToast(baseResp.msg)
            if(baseResp.code == 0) {
                // Setting the flag locally lets refreshRewardViews disable the button without
                // reloading the task. The change is visible to anything else that holds this same
                // LiveTaskDTO instance.
                data.todayReceiveFlag = true
                refreshRewardViews(binding)
            }
        }
    }

    private fun claimWeekReward() {
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "THIS", "LIVE_DAY")
        presenter.receiveTask(req){ baseResp ->
            ToastUtils.showShortToast(baseResp.msg)
            if(baseResp.code == 0) {
                // Same pattern as the today claim, but it sets the weekly-days flag.
                data.thisWeekReceiveFlag = true
                refreshRewardViews(binding)
            }
        }
    }

    private fun claimWeekAmtReward() {
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "THIS", "LIVE_PRO")
        presenter.receiveTask(req){ baseResp ->
            ToastUtils.showShortToast(baseResp.msg)
            if(baseResp.code == 0) {
                // Same pattern again, for the weekly income reward flag.
                data.thisWeekAmtReceiveFlag = true
                refreshRewardViews(binding)
            }
        }
    }

    /**
     * Each button is enabled only while its WhetherReceive flag is true and its Receive flag is
     * false. The done text appears only when both flags are true. For example, if
     * todayWhetherReceiveFlag is true and todayReceiveFlag is false, the button is enabled and
     * shows the claim prompt. After a successful claim both flags are true, so the button is
     * disabled and shows the done text. If todayWhetherReceiveFlag is false, the button is
     * disabled but still shows the prompt.
     */
    private fun refreshRewardViews(binding: TaskProgressBinding) {
        binding.tvTodayReward.isEnabled = data.todayWhetherReceiveFlag && !data.todayReceiveFlag
        binding.tvTodayReward.text = if(data.todayWhetherReceiveFlag && data.todayReceiveFlag) "今日奖励${data.todayGoldAmtConfig}金币，已领取完毕" else "完成后奖励${data.todayGoldAmtConfig}金币，点击领取"
        binding.tvValidDaysReward.isEnabled = data.thisWeekWhetherReceiveFlag && !data.thisWeekReceiveFlag
        binding.tvValidDaysReward.text = if(data.thisWeekWhetherReceiveFlag && data.thisWeekReceiveFlag) "本周开播奖励${data.thisWeekDaysGoldAmtConfig}金币，已领取完毕" else "完成后奖励${data.thisWeekDaysGoldAmtConfig}金币，点击领取"
        binding.tvIncomingReward.isEnabled = data.thisWeekAmtWhetherReceiveFlag && !data.thisWeekAmtReceiveFlag
        binding.tvIncomingReward.text = if(data.thisWeekAmtWhetherReceiveFlag && data.thisWeekAmtReceiveFlag) "本周直播收益奖励${data.thisWeekLiveGoldAmtConfig}金币，已领取完毕" else "完成后奖励${data.thisWeekLiveGoldAmtConfig}金币，点击领取"
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_today_task

    /**
     * Both heights are 80% of XPopupUtils.getScreenHeight, rounded, e.g. 2000 gives 1600.
     */
    override fun getMaxHeight(): Int = (XPopupUtils.getScreenHeight(context) * .8f).roundToInt()

    /**
     * The width follows the app's usable width as reported by XPopupUtils.getAppWidth.
     */
    override fun getMaxWidth(): Int = XPopupUtils.getAppWidth(context)

    override fun getPopupHeight(): Int = (XPopupUtils.getScreenHeight(context) * .8f).roundToInt()

}
