/*
 * Plain view holder for greeting voice rows, adding nothing to BaseViewHolder.
 */
package com.stone.destiny.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GreetingVoiceVH(view: View) : BaseViewHolder(view)
