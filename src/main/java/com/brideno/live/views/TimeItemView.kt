/*
 * A vertical pair of texts that shows a time value under a hint. The value is either a duration
 * formatted by LiveSpanHelper or a time string reformatted with the pattern HH:mm:ss.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.brideno.live.common.LiveSpanHelper
import app.binding.TextPairBinding
import app.toast.TimeFormat

class TimeItemView  : LinearLayout{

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

    private val binding =
        TextPairBinding.inflate(LayoutInflater.from(context) , this)


    fun setTime(
        time: Long ,
        timeHint: String ,
    ) {
        // The duration is formatted by LiveSpanHelper.
        binding.subtitleText.text = LiveSpanHelper.formatDuration(time)
        binding.titleText.text = timeHint
    }


    fun setFormattedTime(
        time: String ,
        timeHint: String ,
    ) {
        // The bold setting and the 21-unit text size stay on the subtitle, so later setTime calls
        // keep this styling.
        binding.subtitleText.paint.isFakeBoldText = true
        binding.subtitleText.textSize = 21.0f
        binding.subtitleText.text = TimeFormat.convertDateFormat(time,"HH:mm:ss")
        binding.titleText.text = timeHint

    }
}
