package app.ui.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * desc: 获取Context的ViewHolder
 */
class ContextAwareViewHolder(val context: Context, itemView: View)
    : RecyclerView.ViewHolder(itemView)
