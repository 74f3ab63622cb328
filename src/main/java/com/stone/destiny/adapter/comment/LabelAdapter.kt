/*
 * Shows selectable text tags in a RecyclerView and toggles each tag's checked flag when its row is
 * tapped. It never lets more than maxCount tags be checked at once. The selection lives in the
 * CheckableTag objects themselves, and a tap does not notify the adapter, so redrawing the row is
 * left to the listener.
 */
package com.stone.destiny.adapter.comment

import app.ui.adapter.CheckableTag
import app.ui.adapter.LabelSelectListener
import app.ui.adapter.SimpleViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tang.hlcc.chuchu.R

class LabelAdapter(
    val tags: MutableList<CheckableTag> = mutableListOf()
) : RecyclerView.Adapter<SimpleViewHolder>() {
    /**
     * The cap is read on every tap, so a call to setMaxCount applies from the next tap on.
     */
    private var maxCount = 3
    private var listener: LabelSelectListener? = null

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val tag = tags[position]
        holder.itemView.findViewById<TextView>(R.id.tvLabel).text = tag.tagText
        holder.itemView.setOnClickListener {
            if (!tag.checked) {
                // The checked count is recomputed over the whole list on each tap. With a cap of 3
                // and three tags already checked, tapping a fourth tag leaves it unchecked and
                // fires onTagLimitReached. Unchecking a tag is never limited.
                if (tags.count { it.checked } >= maxCount) {
                    // 限制数量
                    listener?.onTagLimitReached(tag)
                } else {
                    tag.checked = true
                    listener?.onTagChanged(tag)
                }
            } else {
                tag.checked = false
                listener?.onTagChanged(tag)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        return SimpleViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_label_layout, parent, false)
        )
    }

    fun addTags(tags: List<CheckableTag>) {
        // New tags are appended to the existing list rather than replacing it, and duplicates are
        // kept.
        this.tags.addAll(tags)
        notifyDataSetChanged()
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setListener(listener: LabelSelectListener) {
        this.listener = listener
    }
}
