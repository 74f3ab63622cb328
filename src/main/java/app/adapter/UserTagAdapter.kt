/*
 * Shows each tag string in an item_list_user_list_tag row, split on '|' into a top line and a
 * bottom line.
 */
package app.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import kotlinx.android.synthetic.main.item_list_user_list_tag.view.*
import tang.hlcc.chuchu.R

class UserTagAdapter(context: Context) : BaseListAdapter<String>(context) {

    override fun bindItemView(itemView: View, data: String, position: Int, pageIndex: Int) {
        val tags = data.split('|')
        // For example, "a|b" puts "a" on top and "b" below, centred vertically; "abc" hides the
        // top line and centres "abc"; anything after the second part is ignored.
        if (tags.size > 1) {
            itemView.textView_user_item_tag_top.text = tags[0]
            itemView.textView_user_item_tag_bottom.text = tags[1]
            itemView.textView_user_item_tag_top.visibility = View.VISIBLE
            itemView.linearLayout_user_item_tags.gravity = Gravity.CENTER_VERTICAL
        } else {
            itemView.textView_user_item_tag_bottom.text = data
            itemView.textView_user_item_tag_top.visibility = View.GONE
            itemView.linearLayout_user_item_tags.gravity = Gravity.CENTER
        }
        // Set on every bind, whichever branch ran.
        itemView.textView_user_item_tag_bottom.isSelected = true
        itemView.textView_user_item_tag_bottom.isFocusable = true
        itemView.textView_user_item_tag_bottom.isFocusableInTouchMode = true
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_list_user_list_tag
    }
}
