/*
 * A stats card that fills in live duration, co-streaming duration and earnings for one of four
 * periods, chosen by the TYPE_ constants. bindData reads only the fields of the chosen period from
 * LiveDataDTO and formats them through LiveSpanHelper.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brideno.live.common.LiveSpanHelper
import com.brideno.live.mvp.bean.LiveDataDTO
import app.binding.StatsBinding
import spannable.SpannableUtils

class LiveDataItemView : ConstraintLayout {

    /**
     * Period codes for bindData; any other value leaves the view unchanged.
     */
    companion object {

        const val TYPE_TODAY = 1

        const val TYPE_YESTERDAY = 2

        const val TYPE_THIS_WEEK = 3

        const val TYPE_LAST_WEEK = 4

    }

    /**
     * This inflates into the view itself during construction, before any bindData call.
     */
    private var binding = StatsBinding.inflate(
        LayoutInflater.from(context) ,
        this ,
    )

    @JvmOverloads
    constructor(
        context: Context ,
        attrs: AttributeSet? = null ,
    ) : super(
        context ,
        attrs ,
    )

    // Shows the stats of the given period only when it has live time; the weekly periods also show the days live over two hours.
    fun bindData(
        type: Int ,
        data: LiveDataDTO ,
    ) {
        // When a period has no live time, the method returns without touching visibility, so the
        // view keeps whatever visibility it already had. Only a positive time makes it VISIBLE.
        if (type == TYPE_TODAY) {
            if (data.todayLiveTime <= 0) {
                return
            } else {
                visibility = View.VISIBLE
                // The mapping is the same in every branch: thirdText shows live time, secondText
                // co-streaming time and firstText earnings, with their labels in sixthText,
                // eighthText and seventhText.
                binding.thirdText.text = LiveSpanHelper.formatDuration(data.todayLiveTime)
                binding.secondText.text = LiveSpanHelper.formatDuration(data.todayWheatTime)
                binding.firstText.text = LiveSpanHelper.formatCoinAmount(data.todayLiveAmt)
                binding.sixthText.text = "今日开播时长"
                binding.eighthText.text = "今日连麦时长"
                binding.seventhText.text = "今日直播收益"
            }

            return
        }

        if (type == TYPE_YESTERDAY) {
            if (data.yesterdayLiveTime <= 0) {
                return
            }else {
                visibility = View.VISIBLE
                binding.thirdText.text = LiveSpanHelper.formatDuration(data.yesterdayLiveTime)
                binding.secondText.text = LiveSpanHelper.formatDuration(data.yesterdayWheatTime)
                binding.firstText.text = LiveSpanHelper.formatCoinAmount(data.yesterdayLiveAmt)
                binding.sixthText.text = "昨日开播时长"
                binding.eighthText.text = "昨日连麦时长"
                binding.seventhText.text = "昨日直播收益"

            }

            return
        }

        if (type == TYPE_THIS_WEEK) {
            if (data.thisWeekLiveTime <= 0) {
                return
            }else {
                visibility = View.VISIBLE
                binding.thirdText.text = LiveSpanHelper.formatDuration(data.thisWeekLiveTime)
                binding.secondText.text = LiveSpanHelper.formatDuration(data.thisWeekWheatTime)
                binding.firstText.text = LiveSpanHelper.formatCoinAmount(data.thisWeekLiveAmt)
                binding.sixthText.text = "本周开播时长"
                binding.eighthText.text = "本周连麦时长"
                binding.seventhText.text = "本周直播收益"
                // Only the weekly branches reveal the two-hour row; the daily branches leave it as
                // it was.
                binding.tvMoreThan2hours.visibility = View.VISIBLE
                binding.tvMoreThan2hoursHint.visibility = View.VISIBLE
                binding.tvMoreThan2hoursHint.text = "本周直播2小时以上"
                // The count is joined to "天", the whole string is styled large, and then "天" is
                // restyled small. Example: 3 gives "3天" with a small "天".
                binding.tvMoreThan2hours.text = SpannableUtils.replaceSpan(
                    SpannableUtils.applySpan(
                        data.thisWeekLiveTwoCount.toString() + "天" ,
                        LiveSpanHelper.largeTextSpans() ,
                    ) ,
                    "天" ,
                    LiveSpanHelper.smallTextSpans() ,
                )

            }

            return
        }

        if (type == TYPE_LAST_WEEK) {
            if (data.lastWeekLiveTime <= 0) {
                return
            }else  {
                visibility = View.VISIBLE
                binding.thirdText.text = LiveSpanHelper.formatDuration(data.lastWeekLiveTime)
                binding.secondText.text = LiveSpanHelper.formatDuration(data.lastWeekWheatTime)
                binding.firstText.text = LiveSpanHelper.formatCoinAmount(data.lastWeekLiveAmt)
                binding.sixthText.text = "上周开播时长"
                binding.eighthText.text = "上周连麦时长"
                binding.seventhText.text = "上周直播收益"
                // The last-week row repeats the this-week one with last week's fields and labels.
                binding.tvMoreThan2hours.visibility = View.VISIBLE
                binding.tvMoreThan2hoursHint.visibility = View.VISIBLE
                binding.tvMoreThan2hoursHint.text = "上周直播2小时以上"
                binding.tvMoreThan2hours.text = SpannableUtils.replaceSpan(
                    SpannableUtils.applySpan(
                        data.lastWeekLiveTwoCount.toString() + "天" ,
                        LiveSpanHelper.largeTextSpans() ,
                    ) ,
                    "天" ,
                    LiveSpanHelper.smallTextSpans() ,
                )
            }
        }


    }

}
