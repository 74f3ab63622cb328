/*
 * Lists TopUpLevel entries in item_list_top_up rows; setClickListener stores a callback that takes
 * an id and a money string.
 */
package app.adapter

import android.content.Context
import android.view.View
import com.stone.destiny.network.TopUpLevel
import tang.hlcc.chuchu.R

class TopUpLevelAdapter(context: Context) : BaseListAdapter<TopUpLevel>(context) {

    /**
     * Null until setClickListener is called.
     */
    private var clickListener: ((String, String) -> Unit)? = null

    fun setClickListener(onClickListener: (id: String, money: String) -> Unit) {
        clickListener = onClickListener
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_list_top_up
    }

    override fun bindItemView(itemView: View, data: TopUpLevel, position: Int, pageIndex: Int) {
    }
}
