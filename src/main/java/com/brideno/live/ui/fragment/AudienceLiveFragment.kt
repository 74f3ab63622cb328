/*
 * Runs the audience side of a live room: it joins the room while its roomId matches the position
 * GiftRoomTracker reports, and leaves on pause when the two differ. Presenter callbacks fill the
 * host header, the wish-gift dialog and the ranking button. Room-listener callbacks keep the
 * mic-seat list, the mute state and the mic state in wheatManager in step. A seat request goes
 * from the avatar click or the auto-apply dialog through wheatManager. Seat messages such as
 * "confirm" or "agree" then charge the action through the presenter before this user is put on a
 * seat.
 */
package com.brideno.live.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import paging.PagePosition as GiftRoomTracker
import app.live.mic.MicApplyManager
import mic.MicRoomListener
import app.toast.ToastUtils
import app.user.GuestUserInfo
import model.UserInfo2
import image.ImageLoader
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.gson.GSONFactory
import com.brideno.common.logcat.Logger
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.bean.WishGift
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.services.UserServiceFacade
import com.brideno.live.ui.dialog.AudienceWishGiftBottomDialog
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import live.rtc.LiveRoomManager
import contract.LiveRoomListener
import message.SeatOperationMessage
import message.UserInfoMessage
import call.CallManager
import tang.hlcc.chuchu.R

/**
 * The listener callbacks here all return early when isActivityCreated is false, except
 * onWishGiftsLoaded, which first fetches the wish-gift list and then returns.
 */
class AudienceLiveFragment(val roomId: Int) : BaseLiveFragment<LivePresenter>(), LiveRoomListener {
    companion object Companion {
        /**
         * roomId goes to the constructor and the RoomInfo is stored under "room_info" in the
         * arguments, so the room is known both before and after the fragment is attached.
         */
        fun newInstance(roomInfo: RoomInfo, roomId: Int): Fragment {
            val audience = AudienceLiveFragment(roomId)
            val args = Bundle()
            args.putParcelable("room_info", roomInfo)
            audience.arguments = args
            return audience

        }
    }

    private val wheatManager by lazy {
        MicApplyManager()
    }

    /**
     * isHost() always returns false here, so the user built for this fragment is always marked as
     * a non-host.
     */
    private val currentUserInfo: GuestUserInfo by lazy {
        GuestUserInfo.createCurrentUser().also {
            it.isHost = isHost()
        }
    }

    override val selfUserInfo: UserInfo2 get() {
        return currentUserInfo
    }

    /**
     * Set only by onUserGradesLoaded. Code that reads it first checks isInitialized, because the
     * host's details arrive asynchronously after onStart.
     */
    private lateinit var roomUserInfo: GuestUserInfo
    override val targetUser: UserInfo2 get() {
        return roomUserInfo
    }

    override fun isHost(): Boolean = false

    override fun initImmersionBar() {
    }

    /**
     * Guards enterRoom so that a second onResume does not join the room again while the fragment
     * is still current. onPause resets it when the fragment stops being current.
     */
    private var joinRequested = false


    override

    /**
     * The checks run in a fixed order: muted, then call busy, then seats full, and each shows its
     * own toast. A missing host record ends the click silently.
     */
    fun onAvatarClick(view: View) {
        if (selfUserInfo.isMuted) {
            ToastUtils.showShortToast(getString(R.string.live_text_muting_not_apply_seat))
            return
        }
        if (CallManager.isBusy()) {
            ToastUtils.showShortToast(getString(R.string.live_text_up_seat_tips))
            return
        }
        if (micSeatHelper.isSeatFull()) {
            ToastUtils.showShortToast(getString(R.string.live_text_seat_full))
            return
        }
        if (!::roomUserInfo.isInitialized) return
        wheatManager.applyForMic(roomUserInfo);
    }

    override fun onDownMicClick(view: View, item: UserInfo2) {
        closeWheat()
    }

    /**
     * The box is flipped first, so a checked box means audio is on. Example: unchecked becomes
     * checked, muteLocalAudio gets false and isExtraFlag becomes false, and the seat list shows
     * the new flag.
     */
    override fun onMuteMicClick(view: CheckedTextView, item: UserInfo2) {
        view.isChecked = !view.isChecked
        AgoraRtcManager.muteLocalAudio(roomInfo.channelId, !view.isChecked)
        item.isExtraFlag = !view.isChecked
        micSeatHelper.updateUser(item)
    }

    /**
     * The reverse of onSeatUp: it ends the call, records CLOSE_WHEAT, sets the mic state to -1,
     * unmutes the channel, removes this user's seat and disables the controls. Both a user tap and
     * a forced_down_seat message use it.
     */
    private fun closeWheat() {
        CallManager.endCall()
        presenter.sendActionRecord(roomInfo.channelId, "CLOSE_WHEAT") {}
        wheatManager.setMicState(-1)

        LiveRoomManager.muteChannel(roomInfo.channelId, false)

        micSeatHelper.removeUser(currentUserInfo.userId)
        listener?.setControlsEnabled(false, roomInfo.channelId)
        ToastUtils.showShortToast("您已下麦")
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        super.onUserJoined(uid, elapsed)
        if (!isActivityCreated) return
        // The details are fetched only when addUserIfAbsent reports a new seat, so a repeat join
        // for the same uid sends no extra request. The seat is marked as host when uid matches the
        // room owner.
        if (micSeatHelper.addUserIfAbsent(GuestUserInfo.createHost(uid.toString(), roomInfo.ownerId == uid.toString()))) {
            fetchUserGrades(uid)
        }
    }

    /**
     * Only the first entry of the response is used, so one nickname is updated even when several
     * uids are passed.
     */
    private fun fetchUserGrades(vararg uids: Int) {
        presenter.fetchUserInfo(*uids) { resp ->
            resp.userGradeDTOList.firstOrNull()?.let {
                micSeatHelper.updateNickname(it.userId, it.userName, it.isRegardFlag)
            }
        }
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Runs again from onUserGradesLoaded, because on the first call the host info is not yet
        // loaded and the header cannot be filled.
        if (!::roomUserInfo.isInitialized) return
        if (!isActivityCreated) return
        liveHostInfoBinding.root.visibility = View.VISIBLE
        liveHostInfoBinding.tvHostName.text = roomUserInfo.userName
        // The follow button stays visible only while isRegardFlag is false.
        liveHostInfoBinding.tvFlowHost.visibility = if (roomUserInfo.isRegardFlag) View.GONE else View.VISIBLE
        val context = requireContext()
        ImageLoader.load(context, roomUserInfo.avatar, liveHostInfoBinding.ivAvatar)

        liveHostInfoBinding.tvFlowHost.setOnClickListener {
            onFlowClick(it, roomUserInfo)
        }
        liveHostInfoBinding.root.setOnClickListener {
            onUserProfileClick(requireContext(), roomUserInfo.userId)
        }
    }


    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        if (!isActivityCreated) return
        val existingSeat = micSeatHelper.findUserById(uid) ?: return
        // When the host goes offline with reason 0 the room is removed through showErrorToast.
        // With reason 1 only a toast is shown. In both cases the host's seat is kept, and any
        // other user's seat is removed.
        if (reason == 0 && existingSeat.isHost) {
            showErrorToast(getString(R.string.live_text_be_closed))
            return
        }
        if (reason == 1 && existingSeat.isHost) {
            ToastUtils.showShortToast("主播暂时离开直播间，请稍等")
            return
        }
        micSeatHelper.removeUser(uid.toString())
    }

    override val livePresenter: LivePresenter get() = providePresenter()

    fun providePresenter(): LivePresenter {
        return presenter
    }

    /**
     * Order matters: the host header needs roomUserInfo, and tryAutoUpSeat needs it before it can
     * offer the apply dialog.
     */
    override fun onUserGradesLoaded(result: GuestUserInfo) {
        roomUserInfo = result
        onInitData(null)
        tryAutoUpSeat()
    }

    /**
     * A member update can change the mute state, so auto-apply is tried again after
     * updateMuteState.
     */
    override fun onMemberUpdated(userInfo: UserInfo2, member: ChatRoomMember) {
        super.onMemberUpdated(userInfo, member)
        if (!isActivityCreated) return
        updateMuteState(member.isMuted)
        tryAutoUpSeat()
    }

    override fun onUsersUnmuted(targetUids: ArrayList<String>) {
        super.onUsersUnmuted(targetUids)
        if (!isActivityCreated) return
        // The id is compared with a newly created current user. The cached currentUserInfo is not
        // used here.
        if (!targetUids.contains(GuestUserInfo.createCurrentUser().userId)) return
        updateMuteState(false)
        Logger.info("取消禁言")

    }

    override fun onUsersMuted(targetUids: ArrayList<String>) {
        super.onUsersMuted(targetUids)
        if (!isActivityCreated) return
        if (!targetUids.contains(GuestUserInfo.createCurrentUser().userId)) return
        updateMuteState(true)
        Logger.info("被禁言")
    }

    /**
     * Being in the kicked list shows the reason and leaves with finish = true, so the activity
     * closes once the exit record returns.
     */
    override fun onUsersKicked(targetUids: ArrayList<String>, reason: String) {
        if (!isActivityCreated) return
        if (!targetUids.contains(GuestUserInfo.createCurrentUser().userId)) return
        ToastUtils.showShortToast(reason)
        leaveRoom(finish = true)
    }

    /**
     * The reason text is not shown. The listener removes this room using the next-live string and
     * the channel id.
     */
    override fun showErrorToast(reason: String) {
        if (!isActivityCreated) return
        listener?.removeRoom(getString(R.string.live_text_next_live), roomInfo.channelId)
    }

    /**
     * The flags are copied into roomInfo before updateLiveTaskViews, which reads them there.
     */
    override fun onLiveTypesLoaded(result: LiveTypeResp) {
        if (!isActivityCreated) return
        roomInfo.liveTaskSwitch = result.liveTaskSwitch
        roomInfo.wishGiftSwitch = result.wishGiftSwitch
        roomInfo.rankingListUrl = result.rankingListUrl
        roomInfo.effectGrade=result.effectGrade
        updateLiveTaskViews()
        //排行榜按钮
        commonBinding.tvPopularityList.visibility = if (!TextUtils.isEmpty(roomInfo.rankingListUrl)) View.VISIBLE else View.GONE
    }


    override fun onSeatInfoChanged(seatInfo: SeatOperationMessage) {
        if (!isActivityCreated) return
        Logger.info("seatInfo>>>${seatInfo.cmd}")
        val uid = seatInfo.sendUserInfo
        // An invite that arrives while the user is already on the mic matches no branch below and
        // is ignored, as is any unknown cmd.
        if (seatInfo.cmd == "invite" && !wheatManager.isOnMic()) {
            wheatManager.showInviteDialog(requireContext(), uid)
            return
        }
        if (seatInfo.cmd == "confirm" || seatInfo.cmd == "agree") {
            if (CallManager.isBusy()) {
                ToastUtils.showShortToast(getString(R.string.live_text_up_seat_tips))
                return
            }
            // The seat is taken only after the WHEAT action succeeds on the server.
            requestWheatThen {
                onSeatUp()
            }
            return
        }
        if (seatInfo.cmd == "forced_down_seat") {
            closeWheat()
            return
        } else if (seatInfo.cmd == "seat_full") {
            wheatManager.setMicState(1)
            ToastUtils.showShortToast(getString(R.string.live_text_seat_full))
            return
        } else if (seatInfo.cmd == "refuse") {
            wheatManager.setMicState(-1)
            ToastUtils.showShortToast(getString(R.string.live_text_host_refuse_apply))
            return
        }
    }

    /**
     * Marks the call as started so other calls are blocked, sets mic state 2, and mutes the
     * channel with muteChannel(true). It then adds this user's seat if missing and turns on the
     * controls.
     */
    private fun onSeatUp() {
        CallManager.startCall()
        wheatManager.setMicState(2)
        LiveRoomManager.muteChannel(roomInfo.channelId, true)
        micSeatHelper.addUserIfAbsent(currentUserInfo)
        micSeatHelper.updateNickname(currentUserInfo.userId, currentUserInfo.userName, currentUserInfo.isRegardFlag)
        listener?.setControlsEnabled(true, roomInfo.channelId)
    }

    private fun requestWheatThen(invoke: Runnable) {
        presenter.sendActionRecord(roomInfo.channelId, "WHEAT") { resp ->
            if (resp.code == 0) {
                resp.accountInfoDTO?.let {
                    DiamondServiceFacade.updateDiamondBalance(GSONFactory.gson.toJsonTree(it).asJsonObject)
                }
                invoke.run()
            } else if (resp.code == 30001057 || resp.code == 30001056) {
                DiamondServiceFacade.showConfirmDialog(
                    requireContext(), resp.msg, "立刻去", {
                        UserServiceFacade.openProfile(requireContext())

                    }, "稍后再去"
                )
            } else {
                ToastUtils.showShortToast(resp.msg)
                if (resp.code == 30001037) {
                    DiamondServiceFacade.showBalanceDialog(requireContext(), "开始充值", "") {
                        Logger.info("充值成功>>>>$it")
                    }
                    return@sendActionRecord
                }
            }

        }
    }

    private fun updateMuteState(state: Boolean) {
        currentUserInfo.isMuted = state
        commonBinding.tvMuting.visibility = if (state) View.VISIBLE else View.GONE
        commonBinding.etEdit.isFocusableInTouchMode = !state
        commonBinding.etEdit.isFocusable = !state
        commonBinding.etEdit.isEnabled = !state
        commonBinding.btnSend.isEnabled = !state
    }


    /**
     * Local state is torn down first: seats, messages and channel mute, then the room itself. The
     * exit record is sent last. The callback and the optional finish run only inside the response
     * handler.
     */
    fun leaveRoom(finish: Boolean = false, callback: (() -> Unit)? = null) {
        if (!isActivityCreated) return
        micSeatHelper.clearSeats()
        chatMessageHelper.resetMessages()
        LiveRoomManager.muteChannel(roomInfo.channelId, false)
        LiveRoomManager.leaveRoom(roomInfo)
        presenter.sendActionRecord(roomInfo.channelId) {
            callback?.invoke()
            if (finish) {
                requireActivity().finish()
            }
            Logger.info("audienceExitLive>>>${it.msg}")
        }
    }

    /**
     * Set in onAttach only when the host activity implements MicRoomListener. Otherwise it stays
     * null and every listener?. call does nothing.
     */
    private var listener: MicRoomListener? = null

    override fun onAttach(context: Context) {
        if (context is MicRoomListener) {
            listener = context
        }
        super.onAttach(context)
    }

    /**
     * Dialogs are always dismissed. The room is left only when this fragment is no longer the
     * current position, so a pause while it stays current keeps the connection.
     */
    override fun onPause() {
        super.onPause()
        wheatManager.dismissDialogs()
        Logger.info("onPause  ${GiftRoomTracker.get()}   ${roomId}")
        if (GiftRoomTracker.get() == roomId) {
            return
        }
        joinRequested = false
        leaveRoom(finish = false)
    }

    override fun onResume() {
        Logger.info("onResume   ${GiftRoomTracker.get()}   ${roomId}")
        super.onResume()
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.fitsSystemWindows(false)
        immersionBar.titleBarMarginTop(commonBinding.rlTitleMain)
        immersionBar.navigationBarColor(getStatusBarColor(immersionBar))
        immersionBar.transparentStatusBar()
        immersionBar.statusBarDarkFont(false)

        immersionBar.keyboardEnable(true)

        immersionBar.setOnKeyboardListener { isShowKeyboard, keyboardHeight ->
            updateInputBar(isShowKeyboard, keyboardHeight)
        }
        immersionBar.init()
        // Joining depends on the current position matching roomId. Example: with roomId 5 and a
        // current position of 5, the first resume calls enterRoom and later resumes skip it until
        // onPause resets joinRequested.
        if (GiftRoomTracker.get() == roomId && !joinRequested) {
            joinRequested = true
            enterRoom()
        }
    }

    /**
     * The room is joined only when setManager returns code 0. Any other code removes the room
     * through showErrorToast.
     */
    private fun enterRoom() {
        presenter.setManager(roomInfo.ownerId, roomInfo.channelId) { adminResp ->
            if (adminResp.code == 0) {
                // 加入房间
                LiveRoomManager.joinRoomWithFlag(
                    roomInfo, currentUserInfo, roomListener, this, isHost()
                )

            } else {
                // 提示进入房间失败
                showErrorToast(adminResp.msg)
            }
        }

    }


    /**
     * The apply dialog appears only for the current room, after the host is known, while this user
     * is not muted, no call is busy and a seat is free. Confirming it sends the same applyForMic
     * request as an avatar tap.
     */
    private fun tryAutoUpSeat() {
        if (GiftRoomTracker.get() == roomId && ::roomUserInfo.isInitialized && !selfUserInfo.isMuted && !CallManager.isBusy() && !micSeatHelper.isSeatFull()) {
            wheatManager.showApplyDialogDelayed(requireContext(), roomUserInfo) {
                wheatManager.applyForMic(roomUserInfo)
            }


        }
    }

    /**
     * Each start requests the host details again until they are loaded, joins the channel with
     * this user's numeric id and refreshes the wish gifts and live types.
     */
    override fun onStart() {
        super.onStart()
        if (!::roomUserInfo.isInitialized) {
            presenter.fetchUserGrades(roomInfo.ownerId.toInt())
        }
        LiveRoomManager.joinChannel(roomInfo.channelToken, roomInfo.channelId, currentUserInfo.userId.toInt())
        presenter.fetchWishGiftList(roomInfo.channelId)
        presenter.fetchLiveTypes()

    }

    /**
     * Created once on first use and then reused, getting new gifts through bindGifts.
     */
    private var wishGiftDialog: AudienceWishGiftBottomDialog? = null
    override fun onWishGiftUpdate(wishGiftUpdateMsg: UserInfoMessage) {
        if (!isActivityCreated) return
        providePresenter().fetchWishGiftList(roomInfo.channelId)
    }

    /**
     * The list is stored in roomInfo before it is bound to any open dialog, and the wish flags are
     * copied before updateLiveTaskViews runs.
     */
    override fun onWishGiftLoaded(giftList: WishGiftResp) {
        if (!isActivityCreated) return
        roomInfo.wishGiftList = giftList.wishGiftList
        wishGiftDialog?.bindGifts(roomInfo.wishGiftList)
        roomInfo.wishGiftList = giftList.wishGiftList
        roomInfo.wishGiftFlag = giftList.wishGiftFlag
        roomInfo.currUserWishGiftFlag = giftList.currUserWishGiftFlag
        updateLiveTaskViews()
    }

    override fun onWishClick(view: View) {
        leaveRoom(true)
    }

    override fun onWishGiftsLoaded(item: List<WishGift>) {
        providePresenter().fetchWishGiftList(roomInfo.channelId)
        if (!isActivityCreated) return
        // The first call shows a new dialog that adjusts rewardHelper's Y offset. Later calls
        // rebind the same dialog and show it again.
        if (wishGiftDialog == null) {
            val context = requireContext()
            wishGiftDialog = AudienceWishGiftBottomDialog.show(context, item, this) { broadcast, count ->
                rewardHelper.adjustTranslationY(broadcast, count)
            }
        } else {
            wishGiftDialog?.bindGifts(item)
            wishGiftDialog?.show()
        }
    }
}
