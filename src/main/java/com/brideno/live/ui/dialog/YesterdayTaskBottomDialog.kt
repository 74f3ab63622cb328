/*
 * Shows three reward rows in a full-width bottom popup, built from the flags of a LiveTaskDTO.
 * bindViews sets each row from two flags: it is enabled only when the reward is claimable and not
 * yet claimed, and its text reads either claimed or tap to claim. A tap sends a TaskReceiveReq
 * through LivePresenter. The callback shows the server message, sets the matching flag on success
 * and calls bindViews again. The flags are written to the DTO the caller passed in, so the caller
 * sees the claimed state too.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import tang.hlcc.chuchu.R
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.live.mvp.bean.LiveTaskDTO
import com.brideno.live.mvp.bean.TaskReceiveReq
import com.brideno.live.mvp.presenter.LivePresenter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.OrderItemBinding
import app.toast.ToastUtils
import app.user.GuestUserInfo

@SuppressLint("ViewConstructor")
class YesterdayTaskBottomDialog(
    context: Context,
    val data: LiveTaskDTO,
    val presenter: LivePresenter,
) : BottomPopupView(context) {

    private lateinit var binding: OrderItemBinding

    override fun onCreate() {
        super.onCreate()
        binding = OrderItemBinding.bind(popupImplView)
        // The close icon only dismisses the popup. Any claimed state has already been stored in
        // data.
        binding.rightIcon.setOnClickListener { dismiss() }
        bindViews()
    }

    private fun bindViews(){
        // Example: with whether=true and receive=false the row is enabled and shows the claim
        // prompt. With both true it is disabled and shows the claimed text. With whether=false it
        // is disabled but still shows the claim prompt.
        binding.totalText.isEnabled = data.yesterdayWhetherReceiveFlag && !data.yesterdayReceiveFlag
        binding.totalText.text = if (data.yesterdayWhetherReceiveFlag && data.yesterdayReceiveFlag) {
            "奖励${data.todayGoldAmtConfig}金币，已领取完毕"
        } else "完成后奖励${data.todayGoldAmtConfig}金币，点击领取"
        // bindViews runs again after each claim. The debounced listener replaces the previous
        // one, so listeners do not stack up, and rapid taps send one claim.
        binding.totalText.setDebouncedClickListener { receiveLiveTimeReward() }

        // The day reward uses the same rule with the lastWeek flags and is claimed by
        // receiveLiveDayReward.
        binding.nameText.isEnabled = data.lastWeekWhetherReceiveFlag && !data.lastWeekReceiveFlag
        binding.nameText.text = if (data.lastWeekWhetherReceiveFlag && data.lastWeekReceiveFlag) {
            "开播奖励${data.thisWeekDaysGoldAmtConfig}金币，已领取完毕"
        } else {
            "完成后奖励${data.thisWeekDaysGoldAmtConfig}金币，点击领取"
        }
        binding.nameText.setDebouncedClickListener { receiveLiveDayReward() }

        // The income reward uses the same rule with the lastWeekAmt flags and is claimed by
        // receiveLiveProReward.
        binding.addressText.isEnabled = data.lastWeekAmtWhetherReceiveFlag && !data.lastWeekAmtReceiveFlag
        binding.addressText.text = if (data.lastWeekAmtWhetherReceiveFlag && data.lastWeekAmtReceiveFlag) {
            "直播收益奖励${data.thisWeekLiveGoldAmtConfig}金币，已领取完毕"
        } else {
            "完成后奖励${data.thisWeekLiveGoldAmtConfig}金币，点击领取"
        }
        binding.addressText.setDebouncedClickListener { receiveLiveProReward() }
    }

    private fun receiveLiveProReward() {
        // The three claim methods differ only in the third request value and the flag they set.
        // The user id comes from GuestUserInfo.createCurrentUser() on each tap.
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "LAST", "LIVE_PRO")
        presenter.receiveTask(req) {
            ToastUtils.showShortToast(it.msg)
            // The server message is shown whatever the result. Only code 0 marks the task claimed
            // locally. Every response rebinds, which sets the row's state and text from the flags.
            if (it.code == 0) {
                data.lastWeekAmtReceiveFlag = true
            }
            bindViews()
        }
    }

    private fun receiveLiveDayReward() {
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "LAST", "LIVE_DAY")
        presenter.receiveTask(req) {
            ToastUtils.showShortToast(it.msg)
            if (it.code == 0) {
                data.lastWeekReceiveFlag = true
            }
            bindViews()
        }
    }

    private fun receiveLiveTimeReward() {
        val req = TaskReceiveReq(GuestUserInfo.createCurrentUser().userId, "LAST", "LIVE_TIME")
        presenter.receiveTask(req) {
            ToastUtils.showShortToast(it.msg)
            if (it.code == 0) {
                data.yesterdayReceiveFlag = true
            }
            bindViews()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_yesterday_task_bottom
    }

    /**
     * The popup may take the full app width.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }

    companion object {
        fun show(context: Context, data: LiveTaskDTO, presenter: LivePresenter) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(YesterdayTaskBottomDialog(context, data, presenter))
                .show()
        }
    }
}
