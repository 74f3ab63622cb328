/*
 * Shows the host a full-width bottom popup with figures from one LiveDataDTO. These are the start
 * time, the current session's duration and income, today's duration, and this week's duration and
 * income. Each figure is set on an item view with a Chinese caption. The close icon dismisses it.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.binding.IncomeTimeBinding
import tang.hlcc.chuchu.R
import com.brideno.live.mvp.bean.LiveDataDTO
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 * The lint check is suppressed because the only constructor also needs the LiveDataDTO, so this
 * view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class CurrentLiveDataBottomDialog(
    context: Context,
    val data:LiveDataDTO
) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val binding = IncomeTimeBinding.bind(popupImplView)
        binding.run {
            binding.icon.setOnClickListener(::onCloseClick)
            thirdTimeItem.setFormattedTime(data.debutTime,"开播时间")
            timeItem.setTime(data.currLiveTime,"本次开播时长")
            incomeItem.setIncomeInfo(data.currLiveAmt,"本次开播收益")

            fourthTimeItem.setTime(data.todayLiveTime,"今日开播时长")
            secondTimeItem.setTime(data.thisWeekLiveTime,"本周开播时长")
            secondIncomeItem.setIncomeInfo(data.thisWeekLiveAmt,"本周开播收益")
        }

    }

    private fun onCloseClick(view:View) {
        dismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_current_live_data
    }

    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }

    companion object {
        fun show(context:Context, dataDTO: LiveDataDTO) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(CurrentLiveDataBottomDialog(context,dataDTO))
                .show()
        }
    }
}
