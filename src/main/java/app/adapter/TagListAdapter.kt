/*
 * Lists string tags as checkable text rows, with the single checked row held in chosenIndex. That
 * index is updated by setChosenIndex, by row clicks and by replaceItems.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import tang.hlcc.chuchu.R

class TagListAdapter(mContext: Context) : BaseListAdapter<String>(mContext) {
    private var itemClickListener: ((Int) -> Unit)? = null

    private var chosenIndex = 0

    fun getChosenIndex() = chosenIndex

    fun setChosenIndex(chosenIndex: Int) {
        val oldValue = this.chosenIndex
        this.chosenIndex = chosenIndex
        notifyItemChanged(oldValue)
        notifyItemChanged(this.chosenIndex)
    }

    override fun bindItemView(itemView: View, itemData: String, index: Int, position: Int) {
        itemView.findViewById<CheckedTextView>(R.id.tvTag).isChecked = chosenIndex == position
        itemView.findViewById<CheckedTextView>(R.id.tvTag).text = itemData
        itemView.findViewById<CheckedTextView>(R.id.tvTag).isSelected = true
        itemView.findViewById<CheckedTextView>(R.id.tvTag).isFocusable = true
        itemView.findViewById<CheckedTextView>(R.id.tvTag).isFocusableInTouchMode = true
        // Row clicks are wired only if setOnItemClickListener ran before this bind. Rows bound
        // earlier stay unclickable until they are rebound.
        itemClickListener?.also {
            itemView.setOnClickListener { _ ->
                it.invoke(position)
                val oldValue = chosenIndex
                chosenIndex = position
                notifyItemChanged(oldValue)
                notifyItemChanged(chosenIndex)
            }
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_list_tag
    }

    override fun replaceItems(data: ArrayList<String>) {
        // The reset happens before the superclass swaps the data, so binds of the new list see
        // index 0 as checked.
        chosenIndex = 0
        super.replaceItems(data)
    }

    fun setOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        itemClickListener = onItemClickListener
    }
}
