/*
 * Shows the user's Alipay accounts as swipeable cards, and draws the last entry of the list as an
 * add or change tile instead of an account. getItemViewType and onBindViewHolder both single out
 * position itemCount - 1, so the object in the last slot of data is never read; it only reserves a
 * place for the tile. onCreateViewHolder passes the view type to AccountViewHolder, which uses it
 * to give the tile zero swipe width. Taps on the tile and on an account's pay icon go to the
 * ActionListener set through setListener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.support.ViewUtils
import cn.we.swipe.helper.WeSwipeHelper
import cn.we.swipe.helper.WeSwipeProxyAdapter
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.item_list_alipay.view.*
import tang.hlcc.chuchu.R

class AlipayAccountAdapter(private var context: Context) : WeSwipeProxyAdapter<AlipayAccountAdapter.AccountViewHolder>() {

    /**
     * Set in init and replaced whole by setData; its size is the item count, tile included.
     */
    private var data: ArrayList<JsonObject>
    private var listener: ActionListener? = null
    private val addViewType: Int
    private val itemViewType: Int

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val itemView = holder.itemView

        // Visibility and background are set in both branches because a reused holder may still
        // show another row's state.
        if (position == itemCount - 1) {
            //最后一个加号item
            itemView.rl_info.background = ResourcesCompat.getDrawable(itemView.resources, R.drawable.bg_layout_unchecked_block, null)
            itemView.textView_alipay_item_add.visibility = View.VISIBLE
            itemView.imageView_alipay_item_icon.visibility = View.GONE
            itemView.textView_alipay_item_user_name.visibility = View.GONE
            itemView.textView_alipay_item_user_pay_num.visibility = View.GONE
            // If the last position is 0, the tile is the only entry, so the text offers to add
            // rather than change.
            val titleResId = if (position == 0) "添加支付宝" else "更换支付宝"
            itemView.textView_alipay_item_add.text = titleResId
            itemView.setOnClickListener {
                onAddClick(position)
            }
        } else {
            val jsonData = data[position]

            itemView.rl_info.background = ResourcesCompat.getDrawable(
                itemView.resources,
                when (position % 4) {
                    0 -> R.drawable.bg_layout_bank_red
                    1 -> R.drawable.bg_layout_bank_green
                    2 -> R.drawable.bg_layout_bank_blue
                    else -> R.drawable.bg_layout_bank_yellow
                }, null
            )
            itemView.textView_alipay_item_add.visibility = View.GONE
            itemView.imageView_alipay_item_icon.visibility = View.VISIBLE
            itemView.textView_alipay_item_user_name.visibility = View.VISIBLE
            itemView.textView_alipay_item_user_pay_num.visibility = View.VISIBLE

            itemView.textView_alipay_item_user_pay_num.text = jsonData.get("payNum").asString
            // Replaces any click listener left on a reused view, so tapping an account card never
            // calls onAdd.
            itemView.setOnClickListener {
                //item点击
            }
            itemView.imageView_alipay_item_pay.setOnClickListener {
                onPayClick(jsonData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_list_alipay, parent, false)
        return AccountViewHolder(itemView, viewType)
    }

    fun setData(data: ArrayList<JsonObject>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) addViewType else itemViewType
    }

    /**
     * position holds the view type passed from onCreateViewHolder, not an adapter position.
     */
    inner class AccountViewHolder(itemView: View, private val position: Int) : RecyclerView.ViewHolder(itemView), WeSwipeHelper.SwipeLayoutTypeCallBack {

        override fun needSwipeLayout(): View {
            return itemView.rl_info
        }

        override fun onScreenView(): View {
            return itemView.rl_info
        }

        override fun getSwipeWidth(): Float {
            // A swiped account card shows the pay icon's width plus 15 dp; the tile returns 0 and
            // cannot be swiped.
            return if (position == addViewType) 0f else itemView.imageView_alipay_item_pay.width + ViewUtils.dp2px(itemView.context, 15).toFloat()
        }
    }

    interface ActionListener {
        fun onAdd(first: Boolean)
        fun onPay(jsonObject: JsonObject)
    }

    private fun onAddClick(adapterPosition: Int) {
        // Taps are dropped until a listener has been set.
        listener?.let {
            it.onAdd(adapterPosition == 0)
        }
    }

    private fun onPayClick(jsonData: JsonObject) {
        listener?.let {
            it.onPay(jsonData)
        }
    }

    init {
        addViewType = 1
        itemViewType = 2
        data = ArrayList()
    }
}
