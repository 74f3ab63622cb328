/*
 * Recycler holder that keeps the key item's binding, so its views can be reached directly.
 */
package com.brideno.live.ui.dialog

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.binding.KeyBoardItemBinding

class KeyBoardVH(val binding: KeyBoardItemBinding) : BaseViewHolder(binding.root) {

}
