package app.ui.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * desc: 持有Context对象的ViewHolder
 */
class ContextViewHolder(val context: Context, itemView: View)
    : RecyclerView.ViewHolder(itemView)
