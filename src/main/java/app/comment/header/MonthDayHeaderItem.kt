/*
 * Groupie list row that shows a month-and-day header. bind splits the model's showName at a comma,
 * puts the day part in tv_title and the month part plus 月 in tv_month, and passes row clicks to
 * the optional listener.
 */
package app.comment.header

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import com.stone.destiny.moments.mvp.api.model.group.CommentItemMonthDay

import tang.hlcc.chuchu.R as CommonR

import tang.hlcc.chuchu.R

/**
 *
 * desc: 朋友圈月份标题栏
 */
open class MonthDayHeaderItem(
    private val monthDay: CommentItemMonthDay,
    private val clickListener: View.OnClickListener? = null
) : Item() {

    @SuppressLint("SetTextI18n")
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // showName 形如 "月,日"
        val list = monthDay.showName.split(",")
        // With fewer than two parts, for example "12" with no comma, neither text view is written.
        if (list.size >= 2) {
            (viewHolder.itemView.findViewById<View>(CommonR.id.tv_title) as TextView).text = list[1]
            (viewHolder.itemView.findViewById<View>(CommonR.id.tv_month) as TextView).text = list[0] + "月"

        }
        viewHolder.itemView.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    override fun getLayout(): Int =
        R.layout.item_month_day_header
}
