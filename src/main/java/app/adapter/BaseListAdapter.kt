/*
 * Base RecyclerView adapter that keeps a list of DATA and lays optional header and footer rows
 * around it. Subclasses supply the header and footer counts, a layout id and how to bind each kind
 * of row. onBindViewHolder sorts an adapter position into header, item or footer and gives items
 * their index in the list. All three list setters redraw everything with notifyDataSetChanged.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<DATA>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val adapterTag = "app-adapter"
    var items = ArrayList<DATA>()

    /**
     * 是否需要添加头部
     */
    open fun getHeaderCount(): Int {
        return 0
    }

    /**
     * 是否需要添加尾部
     */
    open fun getFooterCount(): Int {
        return 0
    }

    /**
     * 项目布局ID
     */
    abstract fun getItemLayoutId(position: Int): Int

    /**
     * item被创建
     */
    open fun onViewHolderCreated(itemView: View, position: Int) {

    }

    /**
     * item数据刷新
     */
    abstract fun bindItemView(itemView: View, itemData: DATA, dataIndex: Int, position: Int)

    /**
     * 头部刷新
     */
    open fun bindHeaderView(itemView: View, position: Int) {

    }

    /**
     * 尾部刷新
     */
    open fun bindFooterView(itemView: View, position: Int) {

    }

    class BaseViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)

    var context = context

    @SuppressLint("NotifyDataSetChanged")
    open fun addItems(data: ArrayList<DATA>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun assignItems(data: ArrayList<DATA>) {
        // Keeps the caller's list itself, so later changes to it reach the adapter. replaceItems
        // instead copies the elements into the adapter's current list.
        items = data
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun replaceItems(data: ArrayList<DATA>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size + this.getHeaderCount() + this.getFooterCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With 1 header, 2 items and 1 footer the count is 4: position 0 is the header, positions
        // 1 and 2 are items with dataIndex 0 and 1, and position 3 is the footer.
        if (position < this.getHeaderCount()) {
            this.bindHeaderView(holder.itemView, position)
        } else if (position >= this.items.size + this.getHeaderCount()) {
            this.bindFooterView(holder.itemView, position)
        } else {
            this.bindItemView(holder.itemView, items[position - this.getHeaderCount()], position - this.getHeaderCount(), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType is not overridden here, so RecyclerView's default of 0 is the viewType.
        // Unless a subclass overrides it, both getItemLayoutId and onViewHolderCreated receive
        // that 0 and not a position, and header, item and footer rows all share one layout and
        // recycle into each other.
        val viewHolder = BaseViewHolder2(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false))
        onViewHolderCreated(viewHolder.itemView, viewType)
        return viewHolder
    }
}
