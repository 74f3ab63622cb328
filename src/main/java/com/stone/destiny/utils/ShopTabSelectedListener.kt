/*
 * Styles the gift shop tabs and reloads the list when a tab is picked. The selected tab's label
 * grows to 19sp bold, and its text decides which DialogHelper loader refills the adapter. An
 * unselected label returns to 16sp regular. Gift loading adds items through AdapterAddConsumer and
 * uses the progress bar and dialog; the discount and exclusive loaders replace the adapter's items
 * with their results.
 */
package com.stone.destiny.utils

import android.graphics.Typeface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.GiftAdapter
import tang.hlcc.chuchu.R

class ShopTabSelectedListener(
    private val activity: BaseActivity,
    private val adapter: GiftAdapter,
    private val bar: ProgressBar,
    private val dialog: AlertDialog,
    private val recyclerView: RecyclerView
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        // A tab with no custom view or no tv_tab label is skipped entirely, including the reload
        // and the scroll.
        val customView: View = tab.customView ?: return
        val tvTab = customView.findViewById<TextView>(R.id.tv_tab) ?: return
        tvTab.textSize = 19f
        tvTab.typeface = Typeface.DEFAULT_BOLD
        // Matching uses the displayed label, so changing a tab's text stops it from loading; an
        // unmatched label is only restyled and scrolled.
        when (tvTab.text) {
            "礼物" -> {
                DialogHelper.loadGiftList(activity, adapter, bar, dialog, AdapterAddConsumer(adapter))
            }
            "特价" -> {
                DialogHelper.loadDiscountGiftList(activity) { results ->
                    adapter.replaceItems(results)
                }
            }
            "专属" -> {
                DialogHelper.loadLiveGiftList(activity, dialog) { results ->
                    adapter.replaceItems(results)
                }
            }
        }
        // Runs for every tab that reaches this point, whether or not its label matched.
        recyclerView.scrollToPosition(0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val customView = tab.customView
        if (customView != null) {
            val tvTab = customView.findViewById<TextView>(R.id.tv_tab)
            if (tvTab != null) {
                tvTab.textSize = 16f
                tvTab.typeface = Typeface.DEFAULT
            }
        }
    }

    /**
     * Tapping the current tab again does not reload the list.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
