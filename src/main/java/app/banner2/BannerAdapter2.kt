/*
 * Supplies views to a list widget from a list of BannerData. Entries whose type equals TYPE_ITEM
 * become gift cards filled from a WishGift payload, and any other type gets an empty container.
 * getCount, getItem and getView all index the same items list. replaceItems swaps that list's
 * contents and notifies observers.
 */
package app.banner2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.binding.InfoCardBinding
import app.binding.LinearContainerBinding
import image.ImageLoader
import com.brideno.live.mvp.bean.WishGift

class BannerAdapter2(private val context: Context, val items: MutableList<BannerData> = ArrayList()) : BaseAdapter() {

    fun getContext(): Context {
        return context
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): BannerData {
        return items[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return when {
            // convertView is never reused, so each call inflates a fresh binding.
            getItemViewType(position) == BannerData.TYPE_ITEM -> createGiftView(position, convertView, parent)
            else -> createEmptyView(position, convertView, parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].getType()
    }


    private fun createGiftView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The cast assumes every TYPE_ITEM entry carries a WishGift; any other payload throws
        // ClassCastException here.
        val data = items[position].getData() as WishGift
        val binding = InfoCardBinding.inflate(LayoutInflater.from(context), parent, false)

        binding.nameText.text = data.giftName
        binding.priceText.text = data.finishGiftCount.toString()
        // Together with priceText this reads as finished over target, e.g. "3" and "/10".
        binding.tagText.text = "/${data.giftCount}"
        ImageLoader.loadImage(context, data.icon, binding.ivGift)


        return binding.root
    }


    private fun createEmptyView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return LinearContainerBinding.inflate(LayoutInflater.from(context), parent, false).root
    }


    fun replaceItems(newItems: List<BannerData>) {
        // Observers learn the old data is invalid before the list is cleared, then are notified
        // again once the new items are in.
        notifyDataSetInvalidated()
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
