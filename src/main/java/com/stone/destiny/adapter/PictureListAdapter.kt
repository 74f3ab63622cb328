/*
 * Binds a RecyclerView of user pictures from BaseListAdapter's items, with an optional header row
 * for the current video picture or an add button, and an optional add-button footer. addPosition
 * chooses which extra rows appear and whether items show review status and delete icons, while
 * marginType chooses the spacing rules. getHeaderCount and getFooterCount read these together with
 * currentPicture and maxCount, so they take effect only on the next layout. Thumbnails load
 * through Glide into PictureImageTarget and VideoThumbnailTarget, which check the view tag set
 * here before applying a drawable, and clicks go out through the nullable listener properties.
 */
package com.stone.destiny.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.support.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

/**
 * Every view type inflates item_list_album, so headers, footers and items share the same
 * pictureImage, deleteIcon, videoIcon and statusText views, and each bind method sets their
 * visibility itself.
 */
class PictureListAdapter(context: Context) : BaseListAdapter<UserPictureInfo>(context) {
    //当前选中的动态图片
    internal var currentPicture: UserPictureInfo? = null
    //头位图片的状态是否显示
    private var statusVisible = true
        get() = field
    //点击事件
    var onPictureClickListener: ((String, Int) -> Unit)? = null
    /**
     * Receives currentPicture's addressUrl when the header thumbnail is tapped; nothing is sent if
     * that URL is null.
     */
    var onVideoClickListener: ((String) -> Unit)? = null
    //所有点击事件
    var onAddClickListener: (() -> Unit)? = null
    /**
     * Receives the tapped item's id and useFlag, both turned into strings.
     */
    var onStatusClickListener:((String, String) -> Unit)? = null
    /**
     * Receives the item whose delete icon was tapped, or currentPicture for the header's icon.
     */
    var onDeleteClickListener: ((UserPictureInfo) -> Unit)? = null
    //添加图片按钮的位置，默认不添加
    var addPosition = AddPosition.NOTHING
    //布局模式
    var marginType = MarginType.NOTHING
    //最大的图片数量
    var maxCount = 9
    //添加按钮的图片
    @DrawableRes
    var placeholderRes = R.mipmap.icn_add_picture
    /**
     * 设置当前选中的动态图片
     */
    fun setCurrentPicture(picture: UserPictureInfo?,visible:Boolean = true) {
        // Only stores the values; nothing is redrawn, and the header and footer counts change only
        // after the adapter is notified.
        currentPicture = picture
        statusVisible = visible
    }
    /**
     * 添加图片item
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addItem(data: UserPictureInfo) {
        // A full refresh is used because the header and footer counts, the LINEAR end margins and
        // the GRID last row all depend on the item count, so rows besides the new one can change.
        items.add(data)
        notifyDataSetChanged()
    }
    /**
     * 删除item
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeItem(data: UserPictureInfo) {
        // Removes the first equal element; if none matches, the list stays the same but is still
        // redrawn.
        items.remove(data)
        notifyDataSetChanged()
    }
    /**
     * 拼接所有图片id，每个id后跟一个逗号
     */
    fun joinIds(): String? {
        // An empty list gives null rather than an empty string, and currentPicture's id is never
        // included.
        if (items.isEmpty()) {
            return null
        }
        var ids = ""
        // For ids 3 and 5 the result is "3,5,".
        items.forEach {
            ids += "${it.id},"
        }
        return ids
    }

    fun getCurrentId():Int? {
        return currentPicture?.id
    }
    fun hasCurrentPicture():Boolean {
        return currentPicture != null
    }
    /**
     * 给添加图片按钮重新设置属性
     */
    private fun setupAddItem(itemView: View,index: Int) {
        // These margins are raw pixels, unlike the dp2px image insets, and the cast needs the row
        // to sit in a RecyclerView.
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        if (marginType == MarginType.LINEAR){
            layoutParams.marginStart = if (index == 0) 30 else 8
            // With index 0 and itemCount 1 the button gets 30 on both sides.
            layoutParams.marginEnd = if (index == itemCount - 1) 30 else 8
        }
        itemView.layoutParams = layoutParams
        // The add row reuses the picture views, so the item click listener is replaced and the
        // item icons are hidden here.
        itemView.findViewById<CircleImageView>(R.id.pictureImage).setOnClickListener {
            onAddClickListener?.invoke()
        }
        itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.videoIcon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.statusText).visibility = View.GONE

    }
    /**
     * 绑定图片item
     */
    override fun bindItemView(itemView: View, itemData: UserPictureInfo, position: Int,index: Int) {
        LogUtils.error("itemData.addressUrl = ${itemData.addressUrl}")
        //播放按钮
        itemView.findViewById<ImageView>(R.id.videoIcon).visibility = View.GONE
        //审核状态
        itemView.findViewById<TextView>(R.id.statusText).visibility = View.GONE
        //缩略图
        val thumbnail = itemView.findViewById<CircleImageView>(R.id.pictureImage)
        //绑定对应的缩略图tag
        thumbnail.tag = itemData.addressUrl
        // The tag must be set before loading, because PictureImageTarget compares it with
        // addressUrl to reject results for a row rebound meanwhile. Requests are sized 200x200,
        // and only the transformed resource is cached on disk.
        Glide.with(context)
            .load(itemData.addressUrl)
            .override(200, 200)
            .error(R.mipmap.icn_image_error)
            .placeholder(R.mipmap.icn_image_loading)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(PictureImageTarget(itemView, itemData, itemView.findViewById(R.id.pictureImage)))

        //item标签：图片分类 状态栏 添加 适用中 已审核 失败
        when(addPosition) {
            // Only HEADER mode shows a review status on every item; the delete icon is hidden only
            // for items still under review.
            AddPosition.HEADER -> {//在TOP位置
                //审核状态标签
                itemView.findViewById<TextView>(R.id.statusText).visibility = View.VISIBLE
                //是否机器审核: 0：不通过 1：机器审核通过
                when(itemData.isMachineAudit) {
                    // isMachineAudit or checkStatus values not matched below leave the status
                    // text, background and delete icon as the recycled row last had them.
                    1 -> {//机器审核通过
                        //状态(0:审核中;1:使用;2:审核驳回)
                        when(itemData.checkStatus) {
                            0 -> {//审核中
                                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.statusText).text = "审核中"
                                itemView.findViewById<TextView>(R.id.statusText).background =
                                    ResourcesCompat.getDrawable(itemView.resources,
                                        R.drawable.bg_layout_item_unused, null)
                            }
                            1 -> {//使用
                                // useFlag 1 marks the picture as in use with the used background;
                                // 0 offers it for use.
                                when(itemData.useFlag) {
                                    1 -> {//使用中
                                        itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.statusText).text = "使用中"
                                        itemView.findViewById<TextView>(R.id.statusText).background =
                                            ResourcesCompat.getDrawable(itemView.resources,
                                                R.drawable.bg_layout_item_used, null)
                                    }
                                    0 -> {//使用
                                        itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.statusText).text = "使用"
                                        itemView.findViewById<TextView>(R.id.statusText).background =
                                            ResourcesCompat.getDrawable(itemView.resources,
                                                R.drawable.bg_layout_item_unused, null)
                                    }
                                }
                            }
                            //审核驳回
                            2 -> {
                                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.statusText).text = "审核失败"
                                itemView.findViewById<TextView>(R.id.statusText).background =
                                    ResourcesCompat.getDrawable(itemView.resources,
                                        R.drawable.bg_layout_item_failed, null)
                            }
                        }
                    }
                    //审核失败
                    0 -> {
                        itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.statusText).text = "审核失败"
                        itemView.findViewById<TextView>(R.id.statusText).background =
                            ResourcesCompat.getDrawable(itemView.resources,
                                R.drawable.bg_layout_item_failed, null)
                    }

                }
            }
            //最后一位
            AddPosition.FOOTER -> {
                // In FOOTER mode every item can be deleted, and its status text stays hidden from
                // the reset above.
                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
            }
            //不设置
            AddPosition.NOTHING -> {
                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.GONE
            }
        }

        // The params object travels with the recycled row, so a margin that a branch does not set
        // keeps its earlier value.
        var layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // In GRID mode, position / 3 is the row number, and the row equal to (items.size - 1) / 3
        // gets the bottom margin. For example, 7 items give halfCount 2, so positions 6 to 8 get it.
        val halfCount = (items.size - 1) / 3
        //根据不同的布局模式，分别设置不同的margin
        when(marginType) {
            MarginType.LINEAR -> {//首尾为30，其余默认间距为8
                layoutParams.marginStart = if (index == 0) 30 else 8
                layoutParams.marginEnd = if (index == itemCount - 1) 30 else 8
            }
            MarginType.GRID -> {//分列的默认间距为8
                // Columns come from position: column 0 gets start margin 8, column 2 end margin 8,
                // and row 0 top margin 8. For example, position 4 is column 1 in row 1, so it gets
                // no start, end or top margin.
                when(position.rem(3)) {
                    0 -> {//第一列
                        //第一行
                        layoutParams.topMargin = if (position / 3 == 0) 8 else 0
                        layoutParams.marginStart = 8
                        layoutParams.marginEnd = 0
                        //最后一行
                        layoutParams.bottomMargin = if (position / 3 == halfCount) 8 else 0
                    }
                    1 -> {//第二列
                        //第一行
                        layoutParams.topMargin = if (position / 3 == 0) 8 else 0
                        layoutParams.marginStart = 0
                        layoutParams.marginEnd = 0
                        //最后一行
                        layoutParams.bottomMargin = if (position / 3 == halfCount) 8 else 0
                    }
                    2 -> {//第三列
                        //第一行
                        layoutParams.topMargin = if (position / 3 == 0) 8 else 0
                        layoutParams.marginStart = 0
                        layoutParams.marginEnd = 8
                        //最后一行
                        layoutParams.bottomMargin = if (position / 3 == halfCount) 8 else 0
                    }
                }
            }
            else -> {}
        }
        itemView.layoutParams = layoutParams
        //当不设置布局模式时为固定的2dp
        if (marginType == MarginType.NOTHING) {
            // NOTHING mode insets the image 2dp on every side instead of spacing the rows; the
            // cast needs pictureImage's parent to be a RelativeLayout.
            val imageParams =
                itemView.findViewById<CircleImageView>(R.id.pictureImage).layoutParams as RelativeLayout.LayoutParams
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            imageParams.topMargin = context.run { ViewUtils.dp2px(this, 2) }
            imageParams.marginStart = context.run { ViewUtils.dp2px(this, 2) }
            imageParams.marginEnd = context.run { ViewUtils.dp2px(this, 2) }
            imageParams.bottomMargin = context.run { ViewUtils.dp2px(this, 2) }
            itemView.findViewById<CircleImageView>(R.id.pictureImage).layoutParams = imageParams
        }
        //点击事件
        itemView.findViewById<CircleImageView>(R.id.pictureImage).setOnClickListener {
            // position is captured at bind time, so a tap reports the value from the last bind.
            onPictureClickListener?.invoke(itemData.addressUrl,position)
        }
        itemView.findViewById<TextView>(R.id.statusText).setOnClickListener { onStatusClickListener?.invoke(itemData.id.toString(), itemData.useFlag.toString()) }
        itemView.findViewById<ImageView>(R.id.deleteIcon).setOnClickListener {
            onDeleteClickListener?.invoke(itemData)
        }

    }

    /**
     * 根据添加位置和最大图片数量判断是否显示当前尾部类型添加item
     */
    override fun getFooterCount(): Int = if (addPosition == AddPosition.FOOTER){
        // currentPicture counts toward maxCount. With maxCount 9, eight items plus a current
        // picture make 9, so no footer; eight items alone make 8, so there is one footer.
        val currentSize = currentPicture?.let {
            items.size + 1
        } ?: items.size
        if (currentSize < maxCount) {
            1
        } else {
            0
        }
    } else 0
    /**
     * 根据添加位置判断是否显示头部item
     */
    override fun getHeaderCount() = when(addPosition) {
        // Outside HEADER mode the header exists only to show currentPicture.
        AddPosition.FOOTER, AddPosition.NOTHING ->
            if (currentPicture == null) 0 else 1
        // In HEADER mode the header appears while there are fewer than three items, so 2 items
        // give 1 and 3 give 0; without a current picture it is bound as an add button.
        AddPosition.HEADER -> if (items.size >= 3) 0 else 1
    }

    override fun bindFooterView(itemView: View, position: Int) {
        // The footer only exists in FOOTER mode and always shows the add button.
        itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageResource(placeholderRes)
        setupAddItem(itemView,position)
    }

    override fun bindHeaderView(itemView: View, position: Int) {
        // With a current picture the header shows its video thumbnail; otherwise the run branch
        // turns it into an add button.
        currentPicture?.let {
            //绑定对应的缩略图tag
            itemView.findViewById<CircleImageView>(R.id.pictureImage).tag = it.videoThumbnailUrl
            // The tag is set before loading; VideoThumbnailTarget compares it with the adapter's
            // currentPicture when each callback runs.
            Glide.with(context)
                .load(it.videoThumbnailUrl)
                .override(200, 200)
                .error(R.mipmap.icn_image_error)
                .placeholder(R.mipmap.icn_image_loading)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(VideoThumbnailTarget(itemView, this@PictureListAdapter, itemView.findViewById(R.id.pictureImage)))
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            when(marginType) {
                MarginType.LINEAR -> {//首尾为30，其余默认间距为8
                    lp.marginStart = if (position == 0) 30 else 8
                    // When the header is the only row, position 0 equals itemCount - 1 and it gets
                    // 30 on both sides.
                    lp.marginEnd = if (position == itemCount - 1) 30 else 8
                }
                MarginType.GRID -> {//分列的默认间距为8
                    // The GRID header sets only start and top margins; its end and bottom margins
                    // keep what the recycled params held.
                    lp.marginStart = 8
                    lp.topMargin = 8
                }
                else -> {}
            }
            itemView.layoutParams = lp

            if (marginType== MarginType.NOTHING){
                val imageParams =
                    itemView.findViewById<CircleImageView>(R.id.pictureImage).layoutParams as RelativeLayout.LayoutParams
                imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                imageParams.topMargin = context.run { ViewUtils.dp2px(this, 2) }
                imageParams.marginStart = context.run { ViewUtils.dp2px(this, 2) }
                imageParams.marginEnd = context.run { ViewUtils.dp2px(this, 2) }
                imageParams.bottomMargin = context.run { ViewUtils.dp2px(this, 2) }
                itemView.findViewById<CircleImageView>(R.id.pictureImage).layoutParams = imageParams
            }

            // The play icon marks the header as a video; bindItemView hides it again when the row
            // is reused for an item.
            itemView.findViewById<ImageView>(R.id.videoIcon).visibility = View.VISIBLE


            // In NOTHING mode the header shows neither the delete icon nor the status.
            if (addPosition == AddPosition.NOTHING) {
                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.statusText).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.deleteIcon).visibility = View.VISIBLE
                //不显示状态时按"使用"处理，未通过机器审核时按审核驳回处理
                val status = if (!statusVisible) 1 else {
                    // For example, isMachineAudit 1 with checkStatus 0 reaches the else branch,
                    // while isMachineAudit 0 or a null checkStatus gives 2, the rejected label.
                    if (currentPicture?.isMachineAudit == 1) currentPicture?.checkStatus?: 2 else 2
                }
                when(status) {
                    1 -> {//使用
                        itemView.findViewById<TextView>(R.id.statusText).visibility = View.GONE
                    }
                    2 -> {//审核驳回
                        itemView.findViewById<TextView>(R.id.statusText).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.statusText).text = "审核驳回"
                        itemView.findViewById<TextView>(R.id.statusText).background =
                            ResourcesCompat.getDrawable(itemView.resources,
                                R.drawable.bg_layout_item_failed, null)
                    }
                    else -> {//审核中
                        itemView.findViewById<TextView>(R.id.statusText).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.statusText).text = "审核中"
                        itemView.findViewById<TextView>(R.id.statusText).background =
                            ResourcesCompat.getDrawable(itemView.resources,
                                R.drawable.bg_layout_item_unused, null)
                    }
                }
            }
            // currentPicture is read at tap time rather than bind time, so a cleared picture makes
            // the tap do nothing.
            itemView.findViewById<ImageView>(R.id.deleteIcon).setOnClickListener {
                onDeleteClickListener?.let { listener ->
                    currentPicture?.let { picture ->
                        listener.invoke(picture)
                    }
                }
            }
            // The tap passes addressUrl, not the videoThumbnailUrl that was loaded into the view.
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setOnClickListener {
                onVideoClickListener?.let { listener ->
                    currentPicture?.addressUrl?.let { url ->
                        listener.invoke(url)
                    }
                }
            }
        } ?: kotlin.run {
            // Without a current picture the header is bound the same way as the footer add button.
            itemView.findViewById<CircleImageView>(R.id.pictureImage).setImageResource(placeholderRes)
            setupAddItem(itemView,position)
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_list_album
    }


    /**
     * HEADER gives status labels on items and an add header while there are fewer than three
     * items. FOOTER gives deletable items and an add footer below maxCount, and NOTHING adds no
     * add row and hides item delete icons.
     */
    enum class AddPosition{
        HEADER,
        FOOTER,
        NOTHING
    }

    /**
     * LINEAR spaces rows 8px apart with 30px at the ends, GRID gives three columns 8px at the
     * outer edges, and NOTHING leaves row margins alone and insets the image 2dp.
     */
    enum class MarginType {
        LINEAR,
        GRID,
        NOTHING
    }
}
