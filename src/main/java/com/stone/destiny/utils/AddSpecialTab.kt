/*
 * Callback that, when a list of JSON items arrives, appends them to the shared list and inserts
 * one custom "特价" tab, inflated from item_tab and tinted with text_btn.
 */
package com.stone.destiny.utils

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class AddSpecialTab(
    private val list: ArrayList<JsonObject>,
    private val layout: TabLayout,
    private val activity: BaseActivity,
) : (ArrayList<JsonObject>) -> Unit {
    override fun invoke(data: ArrayList<JsonObject>) {
        list.addAll(data)
        val tab = layout.newTab()
        val view = View.inflate(activity, R.layout.item_tab, null)
        view.findViewById<TextView>(R.id.tv_tab).text = "特价"
        view.findViewById<TextView>(R.id.tv_tab).setTextColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.text_btn,
                null
            )
        )
        // The tab is inserted at index 1, right after the first tab, and is not selected. The
        // layout must already hold at least one tab, or the index is out of range.
        layout.addTab(tab.setCustomView(view), 1, false)
    }
}
