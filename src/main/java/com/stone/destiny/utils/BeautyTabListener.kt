/*
 * Switches the beauty tabs: the selected tab's label text decides which option panel is shown,
 * records a category code in the shared ref and restores the seek bar to the stored value of that
 * category's selected item. The code written here is what BeautySeekListener reads to route later
 * bar changes, so both use 0 beauty, 1 reshape, 2 filter, 3 blusher. Tabs are recoloured through
 * the tv_tab text in their custom view.
 */
package com.stone.destiny.utils

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.support.PreferencesStore
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import tang.hlcc.chuchu.R

/**
 * Each handler ref holds the currently selected item view of its category, or null when none has
 * been picked.
 */
class BeautyTabListener(private val selectedColor: Int, private val categoryHolder: Ref.IntRef, private val beautyPanel: LinearLayout, private val reshapePanel: LinearLayout, private val blusherPanel: LinearLayout, private val filterPanel: LinearLayout, private val extraPanel: LinearLayout, private val beautyHandler: Ref.ObjectRef<ViewGroup?>, private val bar: SeekBar, private val valueLabel: TextView, private val reshapeHandler: Ref.ObjectRef<ViewGroup?>, private val blusherHandler: Ref.ObjectRef<ViewGroup?>, private val filterHandler: Ref.ObjectRef<ViewGroup?>, private val unselectedColor: Int) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        val customView = tab.customView
        val textView: TextView
        // A tab without a custom view or tv_tab is ignored entirely, not even recoloured.
        textView = customView?.findViewById(R.id.tv_tab) ?: return
        textView.setTextColor(selectedColor)

        // Branches match the displayed label exactly; a label matching none of the four is only
        // recoloured, leaving category and panels unchanged.
        when {
            textView.text == "美颜" -> {
                categoryHolder.element = 0
                beautyPanel.setVisibility(View.VISIBLE)
                reshapePanel.setVisibility(View.GONE)
                blusherPanel.setVisibility(View.GONE)
                filterPanel.setVisibility(View.GONE)
                extraPanel.setVisibility(View.GONE)
                // With no item chosen in this category the bar and value label are hidden, since
                // there is nothing to adjust.
                if (beautyHandler.element == null) {
                    bar.setVisibility(View.GONE)
                    valueLabel.setVisibility(View.GONE)
                } else {
                    bar.setVisibility(View.VISIBLE)
                    valueLabel.setVisibility(View.VISIBLE)
                    val instance = PreferencesStore
                    val view = beautyHandler.element
                    // A selected view with a null tag returns here, leaving the bar visible with
                    // its previous progress.
                    val s = view?.tag ?: return
                    val tag = s.toString()
                    // Reads the same preferences name BeautySeekListener writes to, defaulting to
                    // 0 for an unset item; if a change listener is attached, Android calls it with
                    // fromUser false when the value differs, so the value is written back.
                    bar.progress = instance.getInt2(tag, 0, instance.getPrefs() + "beauty")
                }
            }
            textView.text == "微整形" -> {
                categoryHolder.element = 1
                beautyPanel.setVisibility(View.GONE)
                reshapePanel.setVisibility(View.VISIBLE)
                blusherPanel.setVisibility(View.GONE)
                filterPanel.setVisibility(View.GONE)
                extraPanel.setVisibility(View.GONE)
                if (reshapeHandler.element == null) {
                    bar.setVisibility(View.GONE)
                    valueLabel.setVisibility(View.GONE)
                } else {
                    bar.setVisibility(View.VISIBLE)
                    valueLabel.setVisibility(View.VISIBLE)
                    val instance = PreferencesStore
                    val view = reshapeHandler.element
                    val s = view?.tag ?: return
                    val tag = s.toString()
                    bar.progress = instance.getInt2(tag, 0, instance.getPrefs() + "reshape")
                }
            }
            textView.text == "腮红" -> {
                // Blusher gets code 3 and filter 2, not in tab order; BeautySeekListener relies on
                // the same mapping.
                categoryHolder.element = 3
                beautyPanel.setVisibility(View.GONE)
                reshapePanel.setVisibility(View.GONE)
                blusherPanel.setVisibility(View.VISIBLE)
                filterPanel.setVisibility(View.GONE)
                // Only the blusher tab can show extraPanel, and only with a selected blusher item;
                // every other tab hides it.
                if (blusherHandler.element == null) {
                    extraPanel.setVisibility(View.GONE)
                    bar.setVisibility(View.GONE)
                    valueLabel.setVisibility(View.GONE)
                } else {
                    extraPanel.setVisibility(View.VISIBLE)
                    bar.setVisibility(View.VISIBLE)
                    valueLabel.setVisibility(View.VISIBLE)
                    val instance = PreferencesStore
                    val view = blusherHandler.element
                    val s = view?.tag ?: return
                    val tag = s.toString()
                    bar.progress = instance.getInt2(tag, 0, instance.getPrefs() + "blusher")
                }
            }
            textView.text == "滤镜" -> {
                categoryHolder.element = 2
                beautyPanel.setVisibility(View.GONE)
                reshapePanel.setVisibility(View.GONE)
                blusherPanel.setVisibility(View.GONE)
                filterPanel.setVisibility(View.VISIBLE)
                extraPanel.setVisibility(View.GONE)
                if (filterHandler.element == null) {
                    bar.setVisibility(View.GONE)
                    valueLabel.setVisibility(View.GONE)
                } else {
                    bar.setVisibility(View.VISIBLE)
                    valueLabel.setVisibility(View.VISIBLE)
                    val instance = PreferencesStore
                    val view = filterHandler.element
                    val s = view?.tag ?: return
                    val tag = s.toString()
                    bar.progress = instance.getInt2(tag, 0, instance.getPrefs() + "filter")
                }
            }
        }
    }

    /**
     * Restores the colour of the tab being left; reselecting the current tab does nothing.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView?.findViewById(R.id.tv_tab) as? TextView)?.setTextColor(unselectedColor)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }
}
