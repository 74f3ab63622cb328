/*
 * Shows exchange tiers in a grid, each with a price, a coin amount and a flag marking the tier as
 * already used today. Selection is one index in selectedPosition, starting at the first tier.
 * Tapping an available tier moves the highlight, tapping it again clears it to -1, and
 * getSelectedPosition exposes the result. Used tiers are drawn greyed and only show a once-a-day
 * toast when tapped.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.support.ViewUtils
import app.toast.ToastUtils
import tang.hlcc.chuchu.R

/**
 * Items are Triple(price, coins, usedToday); when the third value is true the tier cannot be
 * selected.
 */
class ExchangeGridAdapter(mContext: Context) :
    BaseListAdapter<Triple<String, String, Boolean>>(mContext) {
    private var selectedPosition = 0

    /**
     * 获取选中档位
     */
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_grid_exchange
    }

    override fun bindItemView(
        itemView: View,
        itemData: Triple<String, String, Boolean>,
        position: Int,
        viewType: Int
    ) {
        itemView.findViewById<TextView>(R.id.priceText).text = itemData.first.toString() + "元"
        itemView.findViewById<TextView>(R.id.coinText).text = itemData.second.toString() + "金币"
        var params = itemView.findViewById<LinearLayout>(R.id.itemLayout).layoutParams as RelativeLayout.LayoutParams
        // Positions 0, 3, 6 and so on get a 10dp start margin, so the first tier of each group of
        // three is inset.
        params.marginStart = if (position % 3 == 0) ViewUtils.dp2px(context, 10) else 0
        itemView.findViewById<LinearLayout>(R.id.itemLayout).layoutParams = params
        // The badge is shown on the first three tiers only, positions 0 to 2.
        itemView.findViewById<TextView>(R.id.badgeText).visibility =
            if (position < 3) View.VISIBLE else View.GONE
        // 每天只有一次机会
        if (itemData.third) {
            itemView.findViewById<LinearLayout>(R.id.itemLayout)
                .setBackgroundResource(R.drawable.bg_btn_unavailable)
            itemView.findViewById<LinearLayout>(R.id.itemLayout).setOnClickListener {
                showDailyLimitToast(it)
            }
        } else {
            // Available tiers show the checked background only when their position equals
            // selectedPosition.
            itemView.findViewById<LinearLayout>(R.id.itemLayout).background = ResourcesCompat.getDrawable(
                itemView.resources,
                if (selectedPosition == position) R.drawable.bg_layout_exchange_checked else R.drawable.common_white_corners10,
                null
            )
            itemView.findViewById<LinearLayout>(R.id.itemLayout).setOnClickListener {
                onSlotClick(position, it)
            }
        }
    }

    /**
     * 显示每日限制提示
     */
    private fun showDailyLimitToast(view: View) {
        ToastUtils.showShortToast("该档位每天仅有一次机会，请明日再试")
    }

    /**
     * 档位点击
     */
    private fun onSlotClick(position: Int, view: View) {
        // Choosing another tier redraws both the new and the old position so only one shows as
        // checked; tapping the checked tier clears the selection.
        if (position != selectedPosition) {
            val oldPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            notifyItemChanged(oldPosition)
        } else {
            selectedPosition = -1
            notifyItemChanged(position)
        }
    }


}
