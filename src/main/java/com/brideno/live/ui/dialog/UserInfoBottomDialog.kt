/*
 * Shows a member's profile in a bottom popup and passes the chosen action to LiveRoomCallbacks.
 * onCreate binds the views and fills them from UserInfo2. It shows the kick, mute and invite
 * actions only when admin is true. It also asks ChatRoomManager for the member's mute state and
 * stores the result back on data. Every action except the regard icon dismisses the popup before
 * calling its callback.
 */
package com.brideno.live.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.live.mic.LiveRoomCallbacks
import com.brideno.live.sdk.rtm.ChatRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.ProfileHeaderBinding
import image.load
import model.UserInfo2
import tang.hlcc.chuchu.R
import app.user.GuestUserInfo

@SuppressLint("ViewConstructor")
class UserInfoBottomDialog(
    context: Context,
    val admin: Boolean,
    val data: UserInfo2,
    val callback: LiveRoomCallbacks
) : BottomPopupView(context) {
    companion object {
        fun show(context: Context, admin: Boolean, data: UserInfo2, callback: LiveRoomCallbacks) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .asCustom(UserInfoBottomDialog(context, admin, data, callback))
                .show()
        }
    }

    // Popup content is ready: bind the views and fill in the member's profile
    override fun onCreate() {
        super.onCreate()
        val binding = ProfileHeaderBinding.bind(popupImplView)
        bindClickListeners(binding)
        load(context, data.avatar, binding.ivAvatar)
        // The regard icon is visible only while isRegardFlag is false.
        binding.ivRegard.visibility = if (!data.isRegardFlag) View.VISIBLE else View.GONE
        binding.statusText.text = data.userName
        binding.titleText.text = data.city
        binding.levelText.text = "ID ${data.userId}"
        binding.countText.text = data.grade.toString()
        // Only the exact value "M" selects the male icon. Any other sex value, including an empty
        // one, gets the female icon.
        val ic = if(data.sex == "M") R.drawable.ic_sex_male else R.drawable.ic_sex_female
        binding.iconImage.setImageResource(ic)
        //管理信息
        binding.tvKickMember.visibility = if(admin) View.VISIBLE else View.GONE
        binding.tvMuteMember.visibility = if(admin) View.VISIBLE else View.GONE
        binding.tvInviteSeat.visibility = if(admin) View.VISIBLE else View.GONE

        // Chat is offered only when the member's sex differs from the current user's. Equal
        // values, such as two nulls, hide it.
        binding.tvChat.visibility = if(data.sex != GuestUserInfo.createCurrentUser().sex) View.VISIBLE else View.GONE
        // The result arrives asynchronously. Until then, the mute label keeps its layout text and
        // data.isMuted keeps its incoming value, so an early tap toggles from that incoming value.
        ChatRoomManager.fetchMember(data.userId) {
            data.isMuted = it.isMuted
            binding.tvMuteMember.text = if(it.isMuted) "取消禁言" else "禁言"
        }
    }

    private fun bindClickListeners(binding: ProfileHeaderBinding) {
        binding.ivRegard.setOnClickListener { onRegardClick(it) }
        binding.timeText.setOnClickListener { onShareClick(it) }
        binding.tvKickMember.setOnClickListener { kickMember() }
        binding.tvChat.setOnClickListener { startChat() }
        binding.tvInviteSeat.setOnClickListener { inviteToSeat() }
        binding.tvMuteMember.setOnClickListener {
            // Sends the opposite of the last known mute state, so a member shown as muted gets an
            // unmute request.
            setMuted2(!data.isMuted)
        }
        binding.coverImage.setOnClickListener { dismiss() }
    }

    /**
     * This is the only action that keeps the popup open.
     */
    private fun onRegardClick(view: View) {
        callback.onRegardClick(view, data)
    }

    /**
     * Clicking timeText is forwarded to onNickNameClick after the popup is dismissed.
     */
    private fun onShareClick(view: View) {
        dismiss()
        callback.onNickNameClick(view, data)
    }

    private fun kickMember() {
        dismiss()
        callback.removeUserFromSeat(context, data)
    }

    private fun startChat() {
        dismiss()
        callback.onOpenUserCard(context, data)
    }

    private fun inviteToSeat() {
        dismiss()
        callback.doInviteUpSeat(context, data)
    }

    /**
     * muted is the state to apply, already inverted from data.isMuted by the click listener, and
     * not the current state.
     */
    private fun setMuted2( muted: Boolean) {
        dismiss()
        callback.setUserMuted(context, muted, data)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_user_info
    /**
     * The width follows the app's usable width as reported by XPopupUtils.getAppWidth.
     */
    override fun getMaxWidth(): Int = XPopupUtils.getAppWidth(context)
}
