/*
 * View holder that keeps the gift row's ImageTextBinding.
 */
package com.brideno.live.ui.adapter

import app.binding.ImageTextBinding
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectGiftVH(val binding: ImageTextBinding) : BaseViewHolder(binding.root)
