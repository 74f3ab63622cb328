/*
 * Single-choice list of report reasons. The row at chosenPosition is drawn orange with a checked
 * icon on the right, and every other row is drawn dark with an unchecked icon. Tapping a row moves
 * the choice and refreshes only the old and new rows, and getChosenItem returns the chosen string.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import tang.hlcc.chuchu.R

class ReportTypeAdapter(mContext: Context) : BaseListAdapter<String>(mContext) {

    /**
     * Starts at 0, so the first reason counts as chosen before any tap.
     */
    private var chosenPosition = 0

    override fun getItemLayoutId(viewType: Int) = R.layout.item_list_report_type

    override fun bindItemView(
        itemView: View,
        itemData: String,
        position: Int,
        viewType: Int
    ) {
        itemView.findViewById<TextView>(R.id.reportText).text = itemData
        // Both branches set the color and the right-hand icon, so a recycled row never keeps stale
        // checked styling.
        if (position == chosenPosition) {
            itemView.findViewById<TextView>(R.id.reportText)
                .setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.color_ffff850d, null))
            itemView.findViewById<TextView>(R.id.reportText).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_checked_red, null),
                null
            )
        } else {
            itemView.findViewById<TextView>(R.id.reportText)
                .setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.color_FF07082F, null))
            itemView.findViewById<TextView>(R.id.reportText).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourcesCompat.getDrawable(itemView.resources, R.mipmap.icn_unchecked_black, null),
                null
            )
        }
        // Only the last row hides its divider; recycled rows get it back
        itemView.findViewById<View>(R.id.divider).visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE
        itemView.setOnClickListener { view ->
            onItemClick(position, view)
        }
    }

    private fun onItemClick(
        position: Int,
        view: View
    ) {
        // Tapping the row that is already chosen does nothing.
        if (chosenPosition == position) {
            return
        }

        // The old index is saved before it is overwritten so that both rows get rebound; moving
        // from 0 to 3, for example, refreshes rows 0 and 3.
        val lastChosenPosition = chosenPosition
        chosenPosition = position
        notifyItemChanged(lastChosenPosition)
        notifyItemChanged(chosenPosition)
    }

    /**
     * Needs a list with an entry at chosenPosition; with an empty list, index 0 is out of range.
     */
    fun getChosenItem() = items[chosenPosition]
}
