/*
 * A task row with a hint, a progress bar and a status text. The hint can come from the XML
 * attribute TaskProgressBar_title, and the setters return the view itself so calls can be chained.
 */
package com.brideno.live.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ProgressDialogBinding
import tang.hlcc.chuchu.R

class TaskProgressBar : ConstraintLayout {

    /**
     * Holds the XML title until onFinishInflate copies it to the hint text.
     */
    private var title: String = ""

    private val binding = ProgressDialogBinding.inflate(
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
    ) {
        val attributes =
            context.obtainStyledAttributes(
                attrs ,
                R.styleable.TaskProgressBar ,
            )

        // A missing attribute leaves the title empty.
        title = attributes.getString(
            (R.styleable.TaskProgressBar_title) ,
        ) ?: ""

        attributes.recycle()

    }

    @SuppressLint("SetTextI18n")
    fun setProgress(
        progress: Int ,
        max: Int ,
    ): TaskProgressBar {
        binding.progressBar.max = max
        binding.progressBar.progress = progress
        // Example: 3 of 5 shows "3/5", and 5 of 5 shows "已完成".
        binding.messageText.text = if (progress == max) "已完成" else "${progress}/${max}"
        return this
    }

    /**
     * Fixes max at 100 and shows either full with "已完成" or empty with "未完成".
     */
    fun setCompleted(completed: Boolean) : TaskProgressBar {
        binding.progressBar.max = 100
        if (completed) {
            binding.progressBar.progress = 100
            binding.messageText.text = "已完成"
        }else {
            binding.progressBar.progress = 0
            binding.messageText.text = "未完成"
        }
        return this
    }

    /**
     * Writes the hint text directly and leaves the stored XML title as it is.
     */
    fun setTitle(title: String) : TaskProgressBar {
        binding.hintText.text = title
        return this
    }

    /**
     * This runs only after XML inflation, so a view built in code shows no hint until setTitle is
     * called.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.hintText.text = title
    }


}
