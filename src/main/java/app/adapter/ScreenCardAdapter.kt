/*
 * Lists entries by their "bankCn" text and forwards the tapped JsonObject to the listener set with
 * setOnItemClickListener.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import tang.hlcc.chuchu.R

class ScreenCardAdapter(mContext: Context) : BaseListAdapter<JsonObject>(mContext) {

    private var itemClickListener: ((JsonObject) -> Unit)? = null

    override fun getItemLayoutId(viewType: Int) = R.layout.item_list_screen_card

    override fun bindItemView(
        itemView: View,
        itemData: JsonObject,
        position: Int,
        viewType: Int
    ) {
        itemView.findViewById<TextView>(R.id.itemText).text = itemData["bankCn"].asString
        // The last row's divider is made INVISIBLE, so it keeps its space. Every other row is set
        // back to VISIBLE on each bind.
        itemView.findViewById<View>(R.id.divider).visibility = if (position == items.size - 1) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener { view ->
            onItemClick(
                    itemData,
                    view
            )
        }
    }

    private fun onItemClick(
        itemData: JsonObject,
        view: View
    ) {
        // With no listener set, taps are ignored.
        itemClickListener?.invoke(itemData)
    }

    fun setOnItemClickListener(listener: (JsonObject) -> Unit) {
        itemClickListener = listener
    }
}
