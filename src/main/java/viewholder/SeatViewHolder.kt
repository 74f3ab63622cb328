/*
 * Wraps a CheckableOptionBinding so a RecyclerView row keeps its views.
 */
package viewholder

import androidx.recyclerview.widget.RecyclerView
import app.binding.CheckableOptionBinding

class SeatViewHolder(val itemBinding: CheckableOptionBinding) : RecyclerView.ViewHolder(itemBinding.root)
