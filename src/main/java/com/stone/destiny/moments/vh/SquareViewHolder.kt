/*
 * Binds one feed post to its list row: gender icon, avatar, name, time, label, description, like
 * count and image grid, plus button visibility and click callbacks. Every setter looks up its view
 * with findViewById on each call, and no view references are kept between calls. Setting a
 * listener replaces the one set before it. Only setGender, loadAvatar and setTime return the
 * holder, so only those calls can be chained.
 */
package com.stone.destiny.moments.vh

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brideno.common.ext.setGoneOrVisible
import com.brideno.common.logcat.Logger
import com.brideno.common.ui.widgets.EllipsisTextView
import com.stone.destiny.adapter.comment.NineGridAdapter
import com.stone.destiny.moments.mvp.api.model.NiceGridItem
import com.stone.destiny.utils.highlightText
import de.hdodenhof.circleimageview.CircleImageView
import app.support.AvatarLoader
import tang.hlcc.chuchu.R
import movement.ClickableMovementMethod
import me.simple.view.NineGridView

class SquareViewHolder(itemView: View): BaseViewHolder(itemView) {


    fun setMoreIconClickListener(listener: () -> Unit) {
        itemView.findViewById<ImageView>(R.id.ivMoreIcon).setOnClickListener { listener() }
    }

    fun setAvatarClickListener(listener: () -> Unit) {
        itemView.findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener { listener() }
        }


    fun setPrivateMessageClickListener(listener: () -> Unit) {
        itemView.findViewById<TextView>(R.id.tvPrivateMessage).setOnClickListener { listener() }
    }

    /**
     * An empty string selects the female icon; null and every other value select the male icon.
     */
    fun setGender(s: String?): SquareViewHolder{

        if("".equals(s, ignoreCase = true)){
            itemView.findViewById<ImageView>(R.id.ivGender).setImageResource(R.mipmap.live_icon_female)
        }else{
            itemView.findViewById<ImageView>(R.id.ivGender).setImageResource(R.mipmap.live_icon_man)

        }
        return this
    }



    fun loadAvatar(s: String?,isMale:Boolean): SquareViewHolder {
        AvatarLoader.loadAvatar(s.toString(),isMale,
            itemView.findViewById<CircleImageView>(R.id.ivAvatar)
        )
        return this
    }


    /**
     * INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift once
     * hasFollowed becomes true.
     */
    fun setPrivateMessageVisible(hasFollowed: Boolean){
        itemView.findViewById<TextView>(R.id.tvPrivateMessage).visibility=if (hasFollowed) View.INVISIBLE else View.VISIBLE
    }
    

    fun setName(s:String?){
        itemView.findViewById<TextView>(R.id.tvName).text=s.toString()
    }

    fun setFlowUserVisible(isSelf:Boolean,hasFollowed:Boolean){
        // Hidden when isSelf or hasFollowed is true; INVISIBLE keeps its space in the layout.
        itemView.findViewById<TextView>(R.id.tvFlowUser).visibility=if (isSelf||hasFollowed) View.INVISIBLE else View.VISIBLE
    }

    fun setItemClickListener(listener:(Int)->Unit){
        itemView.setOnClickListener{
            // adapterPosition is read when the click happens, not when the listener is set, so it
            // follows later moves in the list; it can be RecyclerView.NO_POSITION if the row no
            // longer has an item.
            listener(adapterPosition)
        }
    }
    fun setLabel(label: String?){
        val labelId = R.id.tvLabel
        itemView.findViewById<TextView>(labelId)
            .setGoneOrVisible(TextUtils.isEmpty(label))
        itemView.findViewById<TextView>(labelId).movementMethod =
            ClickableMovementMethod.getInstance()

        // The callback here only logs the text of the MatchResult it receives.
        itemView.findViewById<TextView>(labelId).highlightText(
            label.toString(),
            "",
            1
        ) { _: View, result: MatchResult ->
            Logger.logJson(result.value)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "")
    fun setLikeCount(isLiked:Boolean,likeCount:Int){

        var d = itemView.resources.getDrawable(R.mipmap.icon_unlike)
        if (isLiked){
            d = itemView.resources.getDrawable(R.mipmap.icon_like)
        }

        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; without this the icon would not show.
        d.setBounds(0, 0, d.minimumWidth, d.minimumHeight);
        itemView.findViewById<TextView>(R.id.tvLikeCount)
            .setCompoundDrawables(d, null, null, null)

        if (likeCount < 10000) {
            itemView.findViewById<TextView>(R.id.tvLikeCount)
                .text = likeCount.toString()
        }else{
            // counts from 10000 up are shown in units of ten thousand with one decimal
            itemView.findViewById<TextView>(R.id.tvLikeCount)
                .text = if (likeCount % 10000 < 1000) "${likeCount/10000}" else "${likeCount/10000}."+"${ likeCount % 10000/1000}"
        }

    }

    fun setDesc(desc: String?){
        val descView = itemView.findViewById<EllipsisTextView>(R.id.tvDesc)
        descView.setGoneOrVisible(TextUtils.isEmpty(desc))
        descView.setText(desc.toString())
    }

    fun setMoreIconVisible(hasFollowed: Boolean){

        // Unlike the private message and follow buttons, GONE removes the icon's space.
        itemView.findViewById<ImageView>(R.id.ivMoreIcon).visibility=if (!hasFollowed) View.VISIBLE else View.GONE
    }

    fun setTime(time: String?): SquareViewHolder{
        itemView.findViewById<TextView>(R.id.tvTime).text=time.toString()
        return this
    }

    fun setImages(images: List<NiceGridItem>){
        val gridView = itemView.findViewById<NineGridView>(R.id.nineGridView)
        // Passes whether the list is empty; a new NineGridAdapter is built on every call.
        gridView.setGoneOrVisible(images.isEmpty())

        itemView.findViewById<NineGridView>(R.id.nineGridView)
            .setAdapter(NineGridAdapter(images))
    }


    fun setFlowUserClickListener(listener: () -> Unit){
        itemView.findViewById<TextView>(R.id.tvFlowUser).setOnClickListener {
            listener()
        }
    }

    fun setLikeClickListener(listener: () -> Unit){
        itemView.findViewById<TextView>(R.id.tvLikeCount).setOnClickListener {
            listener()
        }
    }

}
