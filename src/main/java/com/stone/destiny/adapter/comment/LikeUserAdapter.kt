/*
 * Shows one round avatar per liking user from a list passed in at construction, which this adapter
 * only reads.
 */
package com.stone.destiny.adapter.comment

import app.ui.adapter.ContextViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.stone.destiny.moments.mvp.api.model.LikeUserBean
import de.hdodenhof.circleimageview.CircleImageView
import tang.hlcc.chuchu.R

class LikeUserAdapter(
    private val users: List<LikeUserBean> = ArrayList()
) : RecyclerView.Adapter<ContextViewHolder>() {

    override fun onBindViewHolder(holder: ContextViewHolder, position: Int) {
        // toString() turns userLogo into a string before Glide loads it. The male default avatar
        // shows until the image arrives.
        Glide.with(holder.context).load(users[position].userLogo.toString()).centerCrop()
            .placeholder(R.mipmap.icn_default_avatar_male)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContextViewHolder {
        // The holder keeps the parent's context so that bind can hand Glide a context.
        return ContextViewHolder(
            parent.context,
            LayoutInflater.from(parent.context).inflate(R.layout.item_like, parent, false)
        )
    }

    override fun getItemCount(): Int = users.size
}
