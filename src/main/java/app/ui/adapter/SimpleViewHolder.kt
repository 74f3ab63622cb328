package app.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * desc: 简单处理Item显示的ViewHolder
 */
class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
