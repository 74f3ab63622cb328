/*
 * Turns seek bar movements into saved beauty settings and camera updates. A shared category code
 * (0 beauty, 1 reshape, 2 filter, 3 blusher) picks the selected item view the progress belongs to,
 * and that view's tag names the setting. Each change stores the value under the tag in a
 * per-category preferences name, clears current_model, updates the value label and item state, and
 * posts the split tag with the progress on the event bus.
 */
package com.stone.destiny.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import app.support.PreferencesStore
import com.stone.destiny.utils.EventHub as RxBus
import kotlin.jvm.internal.Ref

class BeautySeekListener(private val category: Ref.IntRef, private val beautyHandler: Ref.ObjectRef<ViewGroup?>, private val reshapeHandler: Ref.ObjectRef<ViewGroup?>, private val blusherHandler: Ref.ObjectRef<ViewGroup?>, private val filterHandler: Ref.ObjectRef<ViewGroup?>, private val valueLabel: TextView, private val context: Context) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val single: Pair<ViewGroup?, String>
        // These codes must match the ones BeautyTabListener writes; filter is 2 and blusher is 3,
        // and any other code ignores the change.
        when (category.element) {
            0 -> {
                single = Pair(beautyHandler.element, "beauty")
            }
            1 -> {
                single = Pair(reshapeHandler.element, "reshape")
            }
            2 -> {
                single = Pair(filterHandler.element, "filter")
            }
            3 -> {
                single = Pair(blusherHandler.element, "blusher")
            }
            else -> {
                return
            }
        }
        val first = single.first
        val id = single.second
        // No item is selected in this category yet, so there is nothing to save or post.
        if (first == null) return
        val tag = first.tag.toString()
        val instance = PreferencesStore
        // Only blusher and filter also record which item is current; beauty and reshape store just
        // the value.
        if (id == "blusher") {
            instance.putString("current_blusher", tag, instance.getPrefs())
        } else if (id == "filter") {
            instance.putString("current_filter", tag, instance.getPrefs())
        }
        LogUtils.error("sbSetting tag = $tag")
        // The preferences name is getPrefs() plus the category word, e.g. getPrefs()+"reshape",
        // which is where BeautyTabListener reads the value back.
        instance.putInt(tag, progress, instance.getPrefs() + id)
        instance.putString("current_model", "", instance.getPrefs())
        // Standard reshape items are centred on 50
        var label = progress
        // For a standard reshape tag, progress 70 shows 20 and 30 shows -20; other tags show the
        // raw progress.
        if (tag.startsWith("reshape_standard")) {
            label -= 50
        }
        valueLabel.setText(label.toString())
        // The item counts as changed when it is off its neutral value: 50 for standard reshape
        // tags, 0 for everything else.
        var flag = progress != 0
        if (tag.startsWith("reshape_standard")) {
            flag = progress != 50
        }
        DialogHelper.resetItemState(context, first, flag)
        // The tag must contain '|': the part before it and the part after it become the event's
        // two names, and boxes[1] does not exist without it.
        val boxes = tag.split("|")
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(boxes[0], boxes[1], progress))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
