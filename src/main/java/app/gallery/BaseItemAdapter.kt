/*
 * Adapts a list of DATA to a RecyclerView, with optional header and footer rows around it.
 * Subclasses supply layout ids and bind callbacks. onBindViewHolder sorts each adapter position
 * into header, data or footer and calls the matching method. The reset, add and replace methods
 * change items, then redraw every row.
 */
package app.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * محول عام لأي قائمة
 */
abstract class BaseItemAdapter<DATA>(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "app-adapter"
    var items = ArrayList<DATA>()
    var context = mContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false)
        val holder = ItemViewHolder(view)
        // Runs once per inflated view, before any binding, so it suits one-time setup. It receives
        // the viewType.
        onViewCreated(holder.itemView, viewType)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With 2 headers and 5 items, positions 0-1 are headers, 2-6 map to items 0-4, and 7
        // onward are footers.
        if (position < headerCount)
            onBindHeader(holder.itemView, position)
        else if (position >= items.size + headerCount)
            onBindFooter(holder.itemView, position)
        else
            onBindItem(
                holder.itemView,
                items[position - headerCount],
                position - headerCount,
                position
            )
    }

    override fun getItemCount() = items.size + headerCount + footerCount

    open val headerCount: Int
        get() = 0

    open val footerCount: Int
        get() = 0

    abstract fun getLayoutId(position: Int): Int

    /**
     * الحدث المطلوب لربط البيانات العرضيّة
     */
    abstract fun onBindItem(itemView: View, itemData: DATA, dataPosition: Int, position: Int)

    /**
     * الحدث المطلوب لربط عناصر الرأس العرضيّة
     */
    open fun onBindHeader(itemView: View, position: Int) {}

    /**
     * الحدث المطلوب لربط عناصر التذيّيل العرضيّة
     */
    open fun onBindFooter(itemView: View, position: Int) {}

    open fun onViewCreated(itemView: View, position: Int) {}

    /**
     * إعادة هيكلة البيانات
     */
    @SuppressLint("NotifyDataSetChanged")
    open fun resetItems(data: ArrayList<DATA>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * دمج البيانات مع ما سبق
     */
    @SuppressLint("NotifyDataSetChanged")
    open fun addItems(data: ArrayList<DATA>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun replaceItems(data: ArrayList<DATA>) {
        // The passed list becomes the backing list itself, so later changes to it show up here.
        items = data
        notifyDataSetChanged()
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
