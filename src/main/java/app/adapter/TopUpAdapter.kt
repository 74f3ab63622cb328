/*
 * Shows top-up tiers in a grid and tracks one selected tier. Each tier is drawn by its firstType:
 * GIVE shows a first-top-up bonus, DISCOUNT shows a struck-through original price beside the
 * discounted price, and any other value shows a plain price. The caller-set firstDiscountAvailable
 * flag changes the GIVE tag text and whether the secondary line keeps its space. Taps toggle
 * selectedPosition, redraw the affected rows and tell the chosen listener whether a tier is now
 * selected, while getSelectedDiscountAmt reads the chosen tier's discounted price.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.stone.destiny.network.TopUpLevel
import app.support.ViewUtils
import tang.hlcc.chuchu.R

class TopUpAdapter(mContext: Context) : BaseListAdapter<TopUpLevel>(mContext) {
    /**
     * -1 means no tier is selected.
     */
    private var selectedPosition = -1
    /**
     * Read only while binding, so rows use a new value the next time they are bound.
     */
    private var firstDiscountAvailable = true
    /**
     * Called after each tap with true when a tier remains selected and false when the selection
     * was cleared.
     */
    private var selectionListener: ((isChosen: Boolean) -> Unit)? = null

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_grid_top_up
    }

    override fun bindItemView(
        itemView: View,
        itemData: TopUpLevel,
        position: Int,
        viewType: Int
    ) {
        itemView.findViewById<TextView>(R.id.diamondText).text = itemData.diamondTap
        when (itemData.firstType) {
            "GIVE" -> {
                // 首充送
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).visibility = View.VISIBLE
                // With the flag on, the tag shows the first-top-up special text; otherwise it
                // names the bonus, for example giveAmt 60 produces a gift-of-60-diamonds tag.
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).text =
                    if (firstDiscountAvailable) "首充特惠" else "首充送" + itemData.giveAmt + "钻石"
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).background =
                    ResourcesCompat.getDrawable(
                        itemView.resources,
                        R.mipmap.bg_tv_first_discount,
                        null
                    )
                itemView.findViewById<TextView>(R.id.secondaryText).visibility =
                    if (firstDiscountAvailable) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.secondaryText).text = "送" + itemData.giveAmt + "钻石"
                // Resetting paint flags removes a strike-through that a recycled DISCOUNT row may
                // have left on this view.
                itemView.findViewById<TextView>(R.id.secondaryText).paintFlags = 0
                itemView.findViewById<TextView>(R.id.secondaryText).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.color_FFFF9000,
                        null
                    )
                )
                // GIVE tiers charge the full rechargeAmt, shown after the currency symbol in grey.
                itemView.findViewById<TextView>(R.id.payAmountText).text =
                    ViewUtils.getYenSymbol() + itemData.rechargeAmt
                itemView.findViewById<TextView>(R.id.payAmountText).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.color_ffb2b3ba,
                        null
                    )
                )
            }
            "DISCOUNT" -> {
                // 首充折扣
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).text = "首充折扣"
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).background =
                    ResourcesCompat.getDrawable(
                        itemView.resources,
                        R.mipmap.bg_tv_first_discount,
                        null
                    )
                itemView.findViewById<TextView>(R.id.secondaryText).visibility =
                    if (firstDiscountAvailable) View.VISIBLE else View.GONE
                // The original rechargeAmt is struck through in grey, and the line below shows
                // discountAmt, the amount actually paid, in the highlight color.
                itemView.findViewById<TextView>(R.id.secondaryText).text =
                    ViewUtils.getYenSymbol() + itemData.rechargeAmt
                itemView.findViewById<TextView>(R.id.secondaryText).paintFlags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.secondaryText).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.color_ffb2b3ba,
                        null
                    )
                )
                itemView.findViewById<TextView>(R.id.payAmountText).text =
                    ViewUtils.getYenSymbol() + itemData.discountAmt
                itemView.findViewById<TextView>(R.id.payAmountText).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.color_FFFF9000,
                        null
                    )
                )
            }
            else -> {
                // 普通充值
                itemView.findViewById<TextView>(R.id.firstTopUpTagText).visibility = View.INVISIBLE
                // INVISIBLE keeps the line's space while the first discount is available, so plain
                // tiers line up with tiers showing a secondary line; GONE collapses it otherwise.
                itemView.findViewById<TextView>(R.id.secondaryText).visibility =
                    if (firstDiscountAvailable) View.INVISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.payAmountText).text =
                    ViewUtils.getYenSymbol() + itemData.rechargeAmt
                itemView.findViewById<TextView>(R.id.payAmountText).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.color_ffb2b3ba,
                        null
                    )
                )
            }
        }
        // The selected tier gets the checked block background, and every other tier gets the plain
        // one.
        itemView.findViewById<LinearLayout>(R.id.itemLayout).background = ResourcesCompat.getDrawable(
            itemView.resources,
            if (selectedPosition == position) R.drawable.bg_layout_checked_block
            else R.drawable.bg_layout_background,
            null
        )
        itemView.findViewById<LinearLayout>(R.id.itemLayout).setOnClickListener {
            onTopUpClick(position, it)
        }
    }


    fun getSelectedDiscountAmt(): String {
        // Returns the string -1 when nothing is selected; otherwise the selected item's
        // discountAmt, so selecting position 2 returns items[2].discountAmt.
        return if (selectedPosition >= 0) {
            items[selectedPosition].discountAmt
        } else {
            "-1"
        }
    }

    /**
     * 充值项点击
     */
    private fun onTopUpClick(position: Int, view: View) {
        // Selecting another tier redraws the new and the old position; tapping the selected tier
        // clears the selection to -1.
        if (position != selectedPosition) {
            val oldPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            notifyItemChanged(oldPosition)
        } else {
            selectedPosition = -1
            notifyItemChanged(position)
        }
        // Runs after the state change, so the Boolean reflects the selection as it now stands.
        selectionListener?.apply {
            this(selectedPosition != -1)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFirstDiscountAvailable(available: Boolean) {
        firstDiscountAvailable = available
    }

    /**
     * Sets the selection without notifying the chosen listener; the old and new positions are
     * redrawn so the highlight moves.
     */
    fun setSelectedPosition(position: Int) {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldSelectedPosition)
        notifyItemChanged(selectedPosition)
    }

    fun setOnItemChosenListener(onItemChosenListener: (Boolean) -> Unit) {
        this.selectionListener = onItemChosenListener
    }
}
