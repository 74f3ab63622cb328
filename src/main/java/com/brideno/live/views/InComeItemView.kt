/*
 * A vertical pair of texts that shows an income amount, formatted as a coin amount, under a time
 * hint.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.brideno.live.common.LiveSpanHelper
import app.binding.TitleSubtitleBinding

class InComeItemView : LinearLayout{

    @JvmOverloads
    constructor(
        context: Context ,
        attrs: AttributeSet?  =  null ,
    ) : super(
        context ,
        attrs ,
    )

    init {

        orientation = VERTICAL

    }

    /**
     * This inflates into the view itself after init has set a vertical orientation, so the title
     * and subtitle stack.
     */
    private val binding =
        TitleSubtitleBinding.inflate(LayoutInflater.from(context) , this)



    fun setIncomeInfo(
        income: String ,
        timeHint: String ,
    ) {
        binding.subtitleText.text = LiveSpanHelper.formatCoinAmount(income)
        binding.titleText.text = timeHint
    }
}
