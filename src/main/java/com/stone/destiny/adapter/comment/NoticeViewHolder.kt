/*
 * Plain BaseViewHolder subclass that gives NoticeAdapter a concrete holder type.
 */
package com.stone.destiny.adapter.comment

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NoticeViewHolder(itemView: View) : BaseViewHolder(itemView)
