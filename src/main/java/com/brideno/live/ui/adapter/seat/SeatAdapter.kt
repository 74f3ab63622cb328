/*
 * Shows up to four seat tiles, each holding a SurfaceView wired to an Agora local or remote video
 * stream, with per-seat overlay controls on top. A host is inserted at the front of the list and
 * other users are appended. Removing a user detaches that uid's video canvas. A full bind builds a
 * fresh surface and attaches video, then re-enters the payload bind to refresh the overlays. A
 * PAYLOAD_LAYOUT_CHANGE payload only resizes a tile. setRecyclerView must run before any holder is
 * created, because tile sizing reads the lateinit recyclerView. All five controls report to one
 * listener, which tells them apart by the clicked view.
 */
package com.brideno.live.ui.adapter.seat

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import model.ChatRoom
import model.UserInfo2
import app.binding.CheckableOptionBinding
import app.user.GuestUserInfo
import com.brideno.common.logcat.Logger
import com.brideno.live.sdk.rtc.AgoraRtcManager
import io.agora.rtc2.Constants
import io.agora.rtc2.video.VideoCanvas
import viewholder.SeatViewHolder
import tang.hlcc.chuchu.R

/**
 * data is the live seat list in display order, with a host at index 0 when one was added through
 * addUser.
 */
class SeatAdapter(val data: MutableList<UserInfo2> = mutableListOf(), val room: ChatRoom) :
    RecyclerView.Adapter<SeatViewHolder>() {

    interface OnSeatClickListener {
        fun onSeatClick(v: View, user: UserInfo2)
    }

    companion object {
        /**
         * Payload for notifyItemChanged that resizes a tile without touching its video or
         * overlays.
         */
        const val PAYLOAD_LAYOUT_CHANGE = 0x01

        // 席位最大数目
        const val MAX_SEAT_COUNT = 4
    }

    private var listener: OnSeatClickListener? = null

    fun setOnSeatClickListener(li: OnSeatClickListener) {
        listener = li
    }

    /**
     * adapterPosition is read at click time, so the reported user matches the holder's current
     * position rather than its position at creation.
     */
    private fun onFlowClick(holder: SeatViewHolder, view: View) {
        listener?.onSeatClick(view, data[holder.adapterPosition])
    }

    private fun onNickNameClick(holder: SeatViewHolder, view: View) {
        listener?.onSeatClick(view, data[holder.adapterPosition])
    }

    private fun onGiftClick(holder: SeatViewHolder, view: View) {
        listener?.onSeatClick(view, data[holder.adapterPosition])
    }

    private fun onMuteMicClick(holder: SeatViewHolder, view: View) {
        listener?.onSeatClick(view, data[holder.adapterPosition])
    }

    private fun onDownMicClick(holder: SeatViewHolder, view: View) {
        listener?.onSeatClick(view, data[holder.adapterPosition])
    }

    /**
     * Tile size depends on the current seat count. For a 1080-wide list, one seat fills the whole
     * list. Two seats are 540 wide and 960 tall (540 × 1.77778). Three or four seats are 540 ×
     * 540.
     */
    private fun updateItemSize(binding: CheckableOptionBinding) {
        val width:Int
        val height:Int
        when {
              getItemCount() <= 1 -> {
                 width = recyclerView!!.width
                 height = recyclerView!!.height
             }
            getItemCount() <= 2 -> {
                 width = recyclerView!!.width shr 1
                 height = (width * 1.77778f).toInt()
            }
            else -> {
                 width = recyclerView!!.width shr 1
                 height = width
            }
        }
        binding.root.setLayoutParams(FrameLayout.LayoutParams(width, height))
    }

    /**
     * Accessing this before setRecyclerView throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * True only when the current user appears in data as a host entry.
     */
    private fun isCurrentUserOnSeat(): Boolean {
        return data.any { GuestUserInfo.createCurrentUser().userId == it.userId && it.isHost }
    }

    /**
     * Does nothing when the list is empty or no seat has this userId. After removal it rebinds the
     * uid to a canvas with a null view, which stops rendering that stream. The local API is used
     * for self and the room's channel for others. userId must parse as an Int.
     */
    fun removeUser(userId: String) {
        if (!data.isEmpty()) {
            val index = data.indexOfFirst {
                it.userId == userId
            }
            if (index < 0)
                return
            val user = data.removeAt(index)
            notifyDataSetChanged()
            if (!user.isSelf) {
                AgoraRtcManager.setupRemoteVideo(
                    room.channelId,
                    VideoCanvas(
                        null, Constants.RENDER_MODE_HIDDEN, user.userId
                            .toInt()
                    )
                )
            } else {
                AgoraRtcManager.setupLocalVideo(
                    VideoCanvas(
                        null, Constants.RENDER_MODE_HIDDEN, user!!.userId
                            .toInt()
                    )
                )
            }
        }
    }

    /**
     * item serves only as a non-empty payload. The overlay refresh reads data[index], so item's
     * fields are not stored.
     */
    fun updateUser(item: UserInfo2) {
        val index = data.indexOfFirst {
            it.userId == item.userId
        }
        if (index < 0)
            return
        //更新视图
        notifyItemChanged(index, item)
    }

    /**
     * Mutates the stored entry in place and requires it to be a GuestUserInfo, or the cast throws.
     */
    fun updateUserInfo(userId: String, nickName: String, isFollow: Boolean) {
        val index = data.indexOfFirst {
            it.userId == userId
        }
        if (index < 0)
            return
        var userinfo = data[index] as GuestUserInfo
        userinfo.isRegardFlag = isFollow
        userinfo.userName = nickName
        notifyItemChanged(index, userinfo)
    }

    override fun getItemCount(): Int {
        return data.size;
    }

    /**
     * Silently ignored once four seats are taken. A full refresh is used because adding a seat
     * changes every tile's size.
     */
    fun addUser(info: UserInfo2) {
        if (data.size >= MAX_SEAT_COUNT) {
            return
        }
        if (info.isHost) {
            data.add(0, info)
        } else {
            data.add(info)
        }
        notifyDataSetChanged()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun clearSeats() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * Uses equality with MAX_SEAT_COUNT, which addUser never lets the count exceed.
     */
    fun isFull(): Boolean {
        return itemCount == MAX_SEAT_COUNT
    }

    /**
     * Full bind: the frame is cleared and given a new SurfaceView, so a recycled holder never
     * shows two surfaces. checkRect copies the root's current bounds, which may be all zero before
     * layout.
     */
    override fun onBindViewHolder(holder: SeatViewHolder, position: Int) {
        val userInfo = data[position]
        val checkRect: Rect = holder.itemBinding.root.let { root ->
            Rect(root.left, root.top, root.right, root.bottom)
        }
        // a single seat fills the view, several seats are fitted
        val renderMode = if (itemCount == 1) Constants.RENDER_MODE_HIDDEN else Constants.RENDER_MODE_FIT
        val surface = SurfaceView(holder.itemView.context).apply {
            // Lets the video surface draw above other SurfaceViews in the window.
            this.setZOrderMediaOverlay(true)
        }
        holder.itemBinding.footerFrame.removeAllViews()
        holder.itemBinding.footerFrame.addView(surface)
        if (userInfo.isSelf) {
            val agRtcManager = AgoraRtcManager
            // The local preview is started before the self canvas is attached.
            agRtcManager.startPreview()
            val videoCanvas = VideoCanvas(
                surface,
                renderMode, userInfo.userId.toInt()
            )
            videoCanvas.rect = checkRect;
            agRtcManager.setupLocalVideo(
                videoCanvas
            )
        } else {
            val videoCanvas = VideoCanvas(
                surface, renderMode,
                userInfo.userId.toInt()
            )
            videoCanvas.rect = checkRect;
            AgoraRtcManager.setupRemoteVideo(
                room.channelId,
                videoCanvas
            )
        }
        // The "" payload is non-empty and is not PAYLOAD_LAYOUT_CHANGE, so the overlay branch runs
        // without recursing back here.
        onBindViewHolder(holder, position, mutableListOf(""))
    }

    override fun onBindViewHolder(
        holder: SeatViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is inspected. A layout change returns before any overlay
            // update.
            when (payloads[0]) {
                PAYLOAD_LAYOUT_CHANGE -> {
                    updateItemSize(holder.itemBinding)
                    return
                }
            }
            val user = data[position]
            holder.itemBinding.tvNickName.text = data[position].userName
            // Name, info panel and gift appear only on other users' non-host tiles. The follow
            // icon also hides once isRegardFlag is set.
            holder.itemBinding.tvNickName.isVisible = (!user.isSelf && !user.isHost)
            holder.itemBinding.llSeatUserinfo.isVisible = (!user.isSelf && !user.isHost)
            holder.itemBinding.ivFlow.isVisible = (!user.isSelf && !user.isHost && !user.isRegardFlag)
            holder.itemBinding.ivGift.isVisible = (!user.isSelf && !user.isHost)
            val b = user.isSelf && !user.isHost;
            Logger.logJson("b>>>>$b")
            // The mute button appears only on the user's own tile when that tile is not a host
            // tile. isExtraFlag selects the "on" icon.
            holder.itemBinding.ivMuteMic.isVisible =  user.isSelf && !user.isHost

            if (!user.isExtraFlag) {
                holder.itemBinding.ivMuteMic.setBackgroundResource(R.drawable.ic_mute_mic_off)
            } else {
                holder.itemBinding.ivMuteMic.setBackgroundResource(R.drawable.ic_mute_mic_on)
            }
            // Example: a seated host looking at a guest's tile gives (true) && (false || false),
            // so the button shows. A guest looking at another guest while not seated as host gives
            // true && true, so it hides.
            holder.itemBinding.ivDownMic.isGone =
                ((user.isHost || !user.isSelf) && (!isCurrentUserOnSeat() || user.isSelf))
            holder.itemBinding.ivDownMic.imageTintList = ColorStateList.valueOf(Color.parseColor("#ffff4444"))

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder {
        val binding = CheckableOptionBinding.inflate(LayoutInflater.from(parent.context))
        val holder = SeatViewHolder(binding)
        // Size is fixed from the item count at creation, and later count changes need
        // PAYLOAD_LAYOUT_CHANGE or a full refresh. Listeners are bound once per holder.
        updateItemSize(binding)
        binding.ivFlow.setOnClickListener { v: View -> onFlowClick(holder, v) }
        binding.tvNickName.setOnClickListener { v: View -> onNickNameClick(holder, v) }
        binding.ivGift.setOnClickListener { v: View -> onGiftClick(holder, v) }
        binding.ivMuteMic.setOnClickListener { v: View -> onMuteMicClick(holder, v) }
        binding.ivDownMic.setOnClickListener { v: View -> onDownMicClick(holder, v) }
        return holder
    }
}
