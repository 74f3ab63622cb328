/*
 * Callback that, when a list of JSON items arrives, appends them to the shared list and adds one
 * custom tab labeled "专属" to the TabLayout. The tab view is inflated from item_tab and its text is
 * tinted with text_btn.
 */
package com.stone.destiny.utils

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class AddExclusiveTab(
    private val list: ArrayList<JsonObject>,
    private val layout: TabLayout,
    private val activity: BaseActivity,
) : (ArrayList<JsonObject>) -> Unit {
    override fun invoke(data: ArrayList<JsonObject>) {
        list.addAll(data)
        val tab = layout.newTab()
        val view = View.inflate(activity, R.layout.item_tab, null)
        view.findViewById<TextView>(R.id.tv_tab).text = "专属"
        view.findViewById<TextView>(R.id.tv_tab).setTextColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.text_btn,
                null
            )
        )
        // The tab goes to the end of the row and is not selected, so the current selection stays.
        // Every call adds another tab.
        layout.addTab(tab.setCustomView(view), false)
    }
}
