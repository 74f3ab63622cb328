/*
 * Wraps a TextRowBinding so a RecyclerView row keeps its views.
 */
package viewholder

import androidx.recyclerview.widget.RecyclerView
import app.binding.TextRowBinding

class MessageViewHolder(val binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root)
