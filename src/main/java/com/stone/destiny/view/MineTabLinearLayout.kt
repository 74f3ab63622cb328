/*
 * Builds a tab from mine_tab_layout. It reads the title and content text, size and color from XML
 * attributes in init, then applies them to tabTitle and tabContent in onFinishInflate. Only XML
 * inflation calls onFinishInflate, so a tab built in code keeps the layout's own values.
 */
package com.stone.destiny.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.view.binding.pxToSp
import kotlin.jvm.JvmOverloads
import tang.hlcc.chuchu.R

class MineTabLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var titleText = ""
    private var titleSize = 0f
    private var titleColor = 0
    private var contentText = ""
    private var contentSize = 0f
    private var contentColor = 0

    init {
        inflate(context, R.layout.mine_tab_layout, this)
        context.obtainStyledAttributes(attrs, R.styleable.MineTabLinearLayout).apply {
            // A missing string attribute becomes empty text, never a null value.
            titleText = getString(3) ?: ""
            // The indices are positions in R.styleable.MineTabLinearLayout. Sizes default to 12
            // px, and colors default to 0, which is fully transparent.
            titleSize = getDimension(5, 12f)
            titleColor = getColor(4, 0)
            contentText = getString(0) ?: ""
            contentSize = getDimension(2, 12f)
            contentColor = getColor(1, 0)
            recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<TextView>(R.id.tabTitle).text = titleText
        // The float pixel size is truncated first, so 12.7 px becomes 12 before pxToSp.
        findViewById<TextView>(R.id.tabTitle).setTextSize(context.pxToSp(titleSize.toInt()))
        findViewById<TextView>(R.id.tabTitle).setTextColor(titleColor)
        findViewById<TextView>(R.id.tabContent).text = contentText
        findViewById<TextView>(R.id.tabContent).setTextSize(context.pxToSp(contentSize.toInt()))
        findViewById<TextView>(R.id.tabContent).setTextColor(contentColor)
    }

    fun setContentText(contentText: String) {
        // Only the shown text changes, and the contentText field keeps its XML value.
        findViewById<TextView>(R.id.tabContent).text = contentText
    }

}
