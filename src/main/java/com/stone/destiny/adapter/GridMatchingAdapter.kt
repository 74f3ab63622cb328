/*
 * Shows a grid of avatars from JSON items, each identified by its "wid" string, and tracks which
 * ones are selected. replaceItems swaps in new data and marks every new wid selected, bindItemView
 * shows the check icon for wids found in selectedIds, and tapping an avatar flips its wid in or
 * out and redraws that cell. Callers read selectedIds to get the current choice.
 */
package com.stone.destiny.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.adapter.BaseListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

class GridMatchingAdapter(context: Context) : BaseListAdapter<JsonObject>(context) {
    val selectedIds = ArrayList<String>()

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_grid_matching


    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, viewType: Int) {
        val id = itemData["wid"].asString
        // INVISIBLE rather than GONE keeps the cell's layout the same whether or not it is
        // selected.
        itemView.findViewById<ImageView>(R.id.ivSelected).visibility = if (selectedIds.contains(id)) View.VISIBLE else View.INVISIBLE
        Glide.with(context).load(itemData["icon"].asString)
            .error(R.mipmap.icn_default_avatar_female).placeholder(R.mipmap.icn_default_avatar_female)
            .override(itemView.findViewById<CircleImageView>(R.id.ivAvatar).width, itemView.findViewById<CircleImageView>(R.id.ivAvatar).height)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(itemView.findViewById<CircleImageView>(R.id.ivAvatar))
        // Tapping the avatar toggles the item's selection
        itemView.findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id)
            } else {
                selectedIds.add(id)
            }
            // Only this cell is rebound, and the rebind reads selectedIds again to flip the check
            // icon.
            notifyItemChanged(position)
        }
    }

    override fun replaceItems(items: ArrayList<JsonObject>) {
        super.replaceItems(items)
        // Every new item starts out selected
        selectedIds.clear()
        // Clearing first means no wid from the previous items stays selected.
        selectedIds.addAll(items.map { it["wid"].asString })
    }

}
