package app.comment.header

import android.view.View
import android.widget.TextView

import app.config.BaseItem
import app.config.BaseViewHolder

import com.stone.destiny.moments.mvp.api.model.group.CommentItemYear

import tang.hlcc.chuchu.R as CommonR

import tang.hlcc.chuchu.R

/**
 *
 * desc: 朋友圈年份标题栏
 */
open class YearHeaderItem(
    private val yearData: CommentItemYear,
    private val clickListener: View.OnClickListener? = null
) : BaseItem() {

    override fun bind(viewHolder: BaseViewHolder, position: Int) {
        (viewHolder.itemView.findViewById<View>(CommonR.id.tv_title) as TextView).text = yearData.getShowName()
        // Set on every bind; with a null clickListener, taps are taken and ignored.
        viewHolder.itemView.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    /**
     * This layout must contain CommonR.id.tv_title, or the cast in bind throws.
     */
    override val layoutId: Int
        get() = R.layout.item_year_header
}
