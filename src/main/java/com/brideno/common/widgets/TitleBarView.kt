/*
 * Title bar built from an inflated binding with a back icon, a title and a right icon. Styled
 * attributes are read into fields during construction and are applied to the views only in
 * onFinishInflate, so changing the public fields afterwards does not update the views. Click
 * handlers are wired separately through setBackCallback and setRightIconCallback, and each
 * forwards the clicked view to the caller's lambda.
 */
package com.brideno.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import tang.hlcc.chuchu.R
import databinding.TitleBarBinding
import app.view.binding.pxToSp

class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding: TitleBarBinding
    private var title: String = ""
    var titleTextSize: Float = 0f
    var titleTextColor: Int = 0
    var titleLeftIcon: Int = 0
    var titleLeftIconVisible: Boolean = true
    var titleRightIcon: Int = 0
    var titleRightIconVisible: Boolean = false

    init {
        binding = TitleBarBinding.inflate(LayoutInflater.from(context), this)
        val arr = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        title = arr.getString(R.styleable.TitleBarView_title).toString()
        // getDimension returns pixels, and the default of 12 is treated as pixels too.
        titleTextSize = arr.getDimension(R.styleable.TitleBarView_titleTextSize, 12f)
        titleTextColor = arr.getColor(R.styleable.TitleBarView_titleTextColor, 0)
        titleLeftIcon = arr.getResourceId(R.styleable.TitleBarView_titleLeftIcon, 0)
        titleLeftIconVisible = arr.getBoolean(R.styleable.TitleBarView_titleLeftIconVisible, true)
        titleRightIcon = arr.getResourceId(R.styleable.TitleBarView_titleRightIcon, 0)
        titleRightIconVisible = arr.getBoolean(R.styleable.TitleBarView_titleRightIconVisible, false)
        arr.recycle()
    }

    private fun onBackClick(callback: ((View) -> Unit), view: View) {
        callback.invoke(view)
    }

    private fun onRightIconClick(callback: ((View) -> Unit), view: View) {
        callback.invoke(view)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.ivBack.visibility = if (titleLeftIconVisible) View.VISIBLE else View.GONE
        // A resource id of 0 means no icon was given, so the layout's own image stays; hidden
        // icons are not loaded.
        if (titleLeftIcon > 0 && titleLeftIconVisible) {
            binding.ivBack.setImageResource(titleLeftIcon)
        }
        binding.ivRightIcon.visibility = if (titleRightIconVisible) View.VISIBLE else View.GONE
        if (titleRightIcon > 0 && titleRightIconVisible) {
            binding.ivRightIcon.setImageResource(titleRightIcon)
        }
        binding.tvTitle.text = title
        // setTextSize(Float) takes sp, so the pixel size read from the attributes is converted
        // back before use.
        binding.tvTitle.setTextSize(context.pxToSp(titleTextSize.toInt()))
        binding.tvTitle.setTextColor(titleTextColor)
    }

    fun setBackCallback(callback: (View) -> Unit) {
        // Each call replaces the previous listener on the back icon.
        binding.ivBack.setOnClickListener { view ->
            onBackClick(callback, view)
        }
    }

    fun setRightIconCallback(callback: (View) -> Unit) {
        binding.ivRightIcon.setOnClickListener { view ->
            onRightIconClick(callback, view)
        }
    }

    fun setTitle(title:String){
        this.title = title
        binding.tvTitle.text = title
    }
    fun getTitleText(): String {
        return title
    }

    /**
     * Only stores the text; unlike setTitle, it leaves the displayed title unchanged.
     */
    fun setTitleText(text: String) {
        title = text
    }
}
