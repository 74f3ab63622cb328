/*
 * Groupie list row for a year header: bind writes the model's showName into tv_title and sets a
 * click handler on the whole row.
 */
package app.comment.header

import android.view.View
import android.widget.TextView

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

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
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        (viewHolder.itemView.findViewById<View>(CommonR.id.tv_title) as TextView).text = yearData.showName
        // The handler is set on every bind, even when there is no listener; a null listener makes
        // clicks do nothing.
        viewHolder.itemView.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    override fun getLayout(): Int =
        R.layout.item_year_header
}
