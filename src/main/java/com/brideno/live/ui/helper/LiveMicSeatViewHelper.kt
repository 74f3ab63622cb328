/*
 * Manages the mic-seat list of a live room. A lazily created SeatAdapter holds the seated users.
 * Adding or removing a user picks the RTC video profile again based on the seat count. bindView
 * must run before the list can show anything, because it wires the adapter, a
 * LiveMicSeatLayoutManager and click forwarding onto rvMicSeat. Seat clicks come back through
 * onSeatClick and go, by view id, to the AvatarClickCallback given to setListener.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import androidx.lifecycle.LifecycleOwner
import app.binding.LiveRoomBinding2
import model.UserInfo2
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.brideno.live.sdk.rtc.VideoQuality
import com.brideno.live.ui.adapter.seat.LiveMicSeatLayoutManager
import com.brideno.live.ui.adapter.seat.SeatAdapter
import app.live.mic.AvatarClickCallback
import tang.hlcc.chuchu.R

class LiveMicSeatViewHelper(
    private val roomInfo: RoomInfo,
    context: Context
) : LiveViewHelper<LiveRoomBinding2>(context),
    SeatAdapter.OnSeatClickListener {
    private lateinit var seatLayoutManager: LiveMicSeatLayoutManager
    private var pendingBottom: Int = 0
    /**
     * The adapter is built on first access, so counting and lookups work before bindView as well.
     */
    private val seatAdapterLazy = lazy {
        SeatAdapter(
            room = roomInfo
        )
    }
    private var listener: AvatarClickCallback? = null
    /**
     * With two or fewer seats the channel uses HIGH_960x540; with more it uses MEDIUM. For
     * example, adding a third user drops the channel to MEDIUM, and removing one brings it back to
     * HIGH_960x540.
     */
    private fun updateChannelQuality() {
        if (getSeatCount() <= 2) {
            AgoraRtcManager.setVideoProfile(
                roomInfo.getChannelId(),
                VideoQuality.HIGH_960x540
            )
        } else {
            AgoraRtcManager.setVideoProfile(
                roomInfo.getChannelId(),
                VideoQuality.MEDIUM
            )
        }
    }

    fun refreshFirstSeat() {
        if (getSeatCount() == 1) {
            // Runs only when exactly one seat exists. It rebinds item 0 with payload 1 instead of
            // refreshing the whole list.
            getSeatAdapter().notifyItemChanged(0, 1)
        }
    }

    fun addUserIfAbsent(info: UserInfo2): Boolean {
        // Holds the seat user with the same userId, or null when that user is not seated. A
        // duplicate add therefore returns false and changes nothing.
        val isNotMember = getSeatAdapter().data.find { it.userId == info.userId }
        return if (isNotMember == null) {
            getSeatAdapter().addUser(info)
            updateChannelQuality()
            true
        } else false

    }

    fun removeUser(userId: String) {
        getSeatAdapter().removeUser(userId)
        updateChannelQuality()
    }

    private fun getSeatAdapter(): SeatAdapter {
        return seatAdapterLazy.value
    }

    fun setListener(listener: AvatarClickCallback) {
        this.listener = listener
    }

    fun updateSeatBottom(view: View) {
        // The layout manager only exists after bindView. Before that, the offset is kept in
        // pendingBottom.
        if (this::seatLayoutManager.isInitialized)
            seatLayoutManager.topOffset = view.bottom
        else
            pendingBottom = view.bottom
        // Forces a new layout pass so a changed top offset takes effect. It is skipped when no
        // binding is attached.
        getBinding()?.rvMicSeat?.requestLayout()
    }

    fun isSeatFull(): Boolean {
        return getSeatAdapter().isFull()
    }

    fun clearSeats() {
        getSeatAdapter().clearSeats()
    }

    fun getSeatCount(): Int {
        return getSeatAdapter().itemCount
    }

    fun updateUser(userInfo: UserInfo2) {
        getSeatAdapter().updateUser(userInfo)
    }

    fun updateNickname(userId: String, nickName: String, isOpen: Boolean) {
        getSeatAdapter().updateUserInfo(userId, nickName, isOpen)
    }

    fun findUserById(adminId: Int): UserInfo2? {
        // Seat userIds are strings, so the numeric id is converted first. For example, 42 matches
        // "42".
        return getSeatAdapter().data.find { it.userId == adminId.toString() }
    }

    override fun onSeatClick(view: View, item: UserInfo2) {
        // Clicks on ids not listed here are ignored. Every branch does nothing while no listener
        // is set.
        when (view.id) {
            R.id.seatNickName -> {
                this.listener?.onNickNameClick(view, item);
            }

            R.id.seatGift -> {
                this.listener?.onGiftClick(view, item);
            }

            R.id.seatDownMic -> {
                listener?.onDownMicClick(view, item)
            }

            R.id.seatMuteMic -> {
                // The mute view is cast to CheckedTextView, so that id must belong to one.
                listener?.onMuteMicClick(view as CheckedTextView, item)
            }

            R.id.seatFlow -> {
                listener?.onFlowClick(view, item)
            }

        }
    }

    fun refreshSeats() {
        // With more than one seat nothing is refreshed. With zero or one seat, the quality is
        // picked again and the whole list is redrawn.
        if (getSeatCount() > 1) {
            return
        } else {
            updateChannelQuality()
            getSeatAdapter().notifyDataSetChanged()
        }
    }

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)
        val binding = getBinding() ?: return
        val adapter = getSeatAdapter();
        adapter.setRecyclerView(binding.rvMicSeat)
        seatLayoutManager = LiveMicSeatLayoutManager()
        binding.rvMicSeat.layoutManager = seatLayoutManager
        // Clearing the item animator makes seat changes redraw at once, without change animations.
        binding.rvMicSeat.itemAnimator = null
        binding.rvMicSeat.adapter = getSeatAdapter()
        getSeatAdapter().setOnSeatClickListener(this)
        // Posting waits until frameLayout has been laid out, so its bottom edge is its real
        // position when it is copied into the top offset.
        binding.frameLayout.post{
            seatLayoutManager.topOffset = binding.frameLayout.bottom
        }
    }
}
