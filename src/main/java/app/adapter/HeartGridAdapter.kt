/*
 * Shows a grid of string values, each rendered as a button labelled with the value plus 度, with
 * one cell at a time marked as chosen by chosenIndex. Binding gives the chosen cell the checkmark
 * and highlighted styling. A tap moves the choice and redraws both the old and the new cell.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import tang.hlcc.chuchu.R

class HeartGridAdapter(mContext: Context) : BaseListAdapter<String>(mContext) {
    /**
     * Starts at the first item, so getChosenValue needs a non-empty list.
     */
    private var chosenIndex = 0

    fun getChosenValue() = items[chosenIndex]

    fun setChosenValue(itemData: String) {
        // indexOf yields -1 when the value is not in the list, and then no cell is drawn as
        // chosen. No redraw is requested here.
        chosenIndex = items.indexOf(itemData)
    }

    override fun bindItemView(itemView: View, itemData: String, index: Int, position: Int) {
        if (chosenIndex == index) {
            itemView.findViewById<ImageView>(R.id.ivHeartChecked).visibility = View.VISIBLE
            itemView.findViewById<Button>(R.id.btnHeart)
                .setBackgroundResource(R.drawable.bg_btn_female_ellipse)
            itemView.findViewById<Button>(R.id.btnHeart)
                .setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.text_btn, null))
        } else {
            itemView.findViewById<ImageView>(R.id.ivHeartChecked).visibility = View.INVISIBLE
            itemView.findViewById<Button>(R.id.btnHeart)
                .setBackgroundResource(R.drawable.bg_btn_uncheck)
            itemView.findViewById<Button>(R.id.btnHeart)
                .setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.text_hint,
                        null
                    )
                )
        }

        itemView.findViewById<Button>(R.id.btnHeart).text = "${itemData}度"
        itemView.findViewById<Button>(R.id.btnHeart).setOnClickListener {
            // Tapping the cell that is already chosen does nothing, so a choice cannot be cleared
            // by tapping.
            if (index != chosenIndex) {
                val oldValue = chosenIndex
                chosenIndex = index
                notifyItemChanged(chosenIndex)
                notifyItemChanged(oldValue)
            }
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_grid_heart
    }
}
