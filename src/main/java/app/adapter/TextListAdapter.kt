/*
 * Shows each string in one TextView, marking it selected and focusable on every bind.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import tang.hlcc.chuchu.R

class TextListAdapter(mContext: Context) : BaseListAdapter<String>(mContext) {

    override fun getItemLayoutId(viewType: Int) = R.layout.item_list_gifts_text

    override fun bindItemView(itemView: View, itemData: String, position: Int, viewType: Int) {
        itemView.findViewById<TextView>(R.id.itemText).text = itemData
        itemView.findViewById<TextView>(R.id.itemText).isSelected = true
        itemView.findViewById<TextView>(R.id.itemText).isFocusable = true
        itemView.findViewById<TextView>(R.id.itemText).isFocusableInTouchMode = true
    }

    /**
     * Appends to items without notifying, so the caller must signal the change before the new row
     * appears.
     */
    fun addItem(data: String) {
        items.add(data)
    }
}
