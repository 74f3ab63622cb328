/*
 * Runs the broadcaster's side of a live room. onInitData joins the RTC room. RTC callbacks and
 * seat messages then keep two lists in step: the seat list from the base class (micSeatHelper) and
 * the applicant list in SeatApplyManager. onStart fetches room settings and wish gifts, and the
 * results are written into roomInfo before the task views are redrawn. Closing always goes through
 * presenter.closeLive, then leaves the room and finishes the activity.
 */
package com.brideno.live.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.logcat.Logger
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.live.mvp.bean.LiveTaskDTO
import com.brideno.live.mvp.bean.LiveTaskDetailResp
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.bean.WishGift
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.sdk.rtc.AgoraRtcManager
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.ui.dialog.HostWishGiftBottomDialog
import com.brideno.live.ui.dialog.LiveCloseDialog
import com.brideno.live.ui.dialog.TodayTaskBottomDialog
import com.brideno.live.ui.dialog.YesterdayTaskBottomDialog
import com.brideno.live.ui.helper.SeatApplyManager
import model.UserInfo2
import app.banner2.BannerData as BannerData2
import app.toast.ToastUtils
import app.user.GuestUserInfo
import viewmodel.ChannelViewModel
import contract.LiveRoomListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.rtc.LiveRoomManager
import message.SeatOperationMessage
import tang.hlcc.chuchu.R

/**
 * Host(主播)直播间 Fragment
 */
class HostFragment : BaseLiveFragment<LivePresenter>(),
    LiveRoomListener, SeatApplyManager.ApplyListObserver {
    /**
     * Shared with the host activity. Every emission of channelLiveData triggers a new wish-gift
     * fetch for the current channel.
     */
    private val viewModel: ChannelViewModel by activityViewModels()

    /**
     * Built on first access. Because isHost() here always returns true, the host flag on this user
     * is always true.
     */
    private val hostUserInfo: GuestUserInfo by lazy {
        GuestUserInfo.createCurrentUser().apply {
            isHost = isHost()
        }
    }

    /**
     * Lazy because requireContext() only works once the fragment is attached. It wraps the base
     * seat helper and registers this fragment as its observer, so onApplyListChanged receives
     * applicant updates.
     */
    private val micSeatHelper2: SeatApplyManager by lazy {
        SeatApplyManager(requireContext(), micSeatHelper, this)
    }

    override val selfUserInfo: UserInfo2
        get() = hostUserInfo

    override fun isHost(): Boolean {
        return true
    }

    final override val targetUser: UserInfo2 get() {
        return hostUserInfo
    }

    /**
     * The applicant is dropped only when the presenter callback reports confirmed. A declined kick
     * leaves the apply list as it was.
     */
    override fun removeUserFromSeat(context: Context, userInfo: UserInfo2) {
        presenter.kickUser(userInfo.userId) { confirmed->
            if (confirmed) {
                micSeatHelper2.removeApplicants(userInfo.userId)
            }
        }
    }

    /**
     * The dot is hidden as soon as the list opens. It reappears only when onApplyListChanged next
     * delivers a non-empty list.
     */
    override fun onAvatarClick(view: View) {
        commonBinding.viewDot.visibility = View.GONE
        micSeatHelper2.showApplyList(requireContext())
    }

    override fun onApplyListChanged(applyList: List<UserInfo2>) {
        commonBinding.viewDot.visibility =
            if (applyList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDownMicClick(view: View, item: UserInfo2) {
        micSeatHelper2.forceDownSeat(item)
    }

    /**
     * Runs on the main dispatcher so the toasts can be shown. The mute check runs first, and each
     * failing check shows a toast and returns before inviteUser is reached.
     */
    override fun doInviteUpSeat(context: Context, userInfo: UserInfo2) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (userInfo.isMuted) {
                ToastUtils.showShortToast(getString(R.string.live_text_user_muted))
                return@launch
            }
            if (!micSeatHelper2.isUserBanned(userInfo.userId)) {
                ToastUtils.showShortToast(getString(R.string.live_text_user_leave_live))
                return@launch
            }
            micSeatHelper2.inviteUser(userInfo)
        }
    }

    override fun setUserMuted(context: Context, muted: Boolean, userInfo: UserInfo2) {
        presenter.muteUser(userInfo.userId, muted)
    }

    override val livePresenter: LivePresenter
        get() = presenter
    override fun onWishClick(view: View) {
        LiveCloseDialog.show(requireContext()){
            closeLiveRoom()
        }
    }

    override fun onBannerClick(item: BannerData2) {
        presenter.fetchLiveTaskDetail()
    }

    /**
     * The yesterday dialog opens when any of the three reward kinds is claimable but not yet
     * received. For example, yesterdayWhetherReceiveFlag true with yesterdayReceiveFlag false
     * picks it even if the weekly rewards were all received. Otherwise the today dialog opens.
     */
    override fun onTaskDetailLoaded(data: LiveTaskDetailResp) {
        val liveTaskDTO: LiveTaskDTO = data.liveTaskDTO
        if ((liveTaskDTO.yesterdayWhetherReceiveFlag && !liveTaskDTO.yesterdayReceiveFlag)
            || (liveTaskDTO.lastWeekWhetherReceiveFlag && !liveTaskDTO.lastWeekReceiveFlag)
            || (liveTaskDTO.lastWeekAmtWhetherReceiveFlag && !liveTaskDTO.lastWeekAmtReceiveFlag)
        ) {
            YesterdayTaskBottomDialog.show(requireContext(), liveTaskDTO, presenter)
        } else {
            TodayTaskBottomDialog.show(requireContext(), liveTaskDTO, presenter)
        }
    }

    /**
     * The flag is inverted for the RTC call: enabled = true becomes muteLocalAudio(false).
     */
    override fun setMicEnabled(enabled: Boolean) {
        AgoraRtcManager.muteLocalAudio(channelId= roomInfo.channelId, !enabled)
    }

    /**
     * All three fields are copied into roomInfo first, so updateLiveTaskViews reads the new
     * values.
     */
    override fun onWishGiftLoaded(giftList: WishGiftResp) {
        roomInfo.wishGiftList = giftList.wishGiftList
        roomInfo.wishGiftFlag = giftList.wishGiftFlag
        roomInfo.currUserWishGiftFlag = giftList.currUserWishGiftFlag
        updateLiveTaskViews()
    }

    override fun onWishGiftsLoaded(item: List<WishGift>) {
        presenter.fetchWishGiftList(roomInfo.channelId)
        HostWishGiftBottomDialog.show(requireContext(), roomInfo.channelId)
    }

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        LiveRoomManager.joinRoom(roomInfo, hostUserInfo,roomListener, this)
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModel.channelLiveData.observe(this) {
            presenter.fetchWishGiftList(this.roomInfo.channelId)
        }
    }

    override fun onSeatInfoChanged(seatInfo: SeatOperationMessage) {
        micSeatHelper2.handleMessage(seatInfo)
    }

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        // The host joins the seat list only after the local channel join succeeds. addUserIfAbsent
        // keeps a repeated join from adding the host twice.
        micSeatHelper.addUserIfAbsent(hostUserInfo)
    }

    override fun onAccountsUpdated(accounts: List<Int>) {
        super.onAccountsUpdated(accounts)
        // RTC uids are ints while applicants are keyed by string ids. For example, [1001, 1002]
        // becomes "1001", "1002", which is spread into the vararg call.
        accounts.map {
            it.toString()
        }.toTypedArray().apply {
            micSeatHelper2.removeApplicants(*this)
        }
    }

    /**
     * A departed user is removed from both the seat list and the applicant list.
     */
    override fun onUserOffline(uid: Int, elapsed: Int) {
        micSeatHelper.removeUser(uid.toString())
        micSeatHelper2.removeApplicants(uid.toString())
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        Logger.debug("onRemoteUserJoined>>>${uid}")
        // The second argument is true only when the uid's string form equals roomInfo.ownerId.
        micSeatHelper.addUserIfAbsent(GuestUserInfo.createHost(uid.toString(),roomInfo.ownerId == uid.toString()))
        loadUserGrades(uid)
    }

    private fun loadUserGrades(vararg uid:Int){
        presenter.fetchUserInfo(*uid){
            // Only the first grade entry is applied. An empty list leaves the nickname unchanged.
            it.userGradeDTOList.firstOrNull()?.apply {
                micSeatHelper.updateNickname(userId,userName, isRegardFlag)
            }
        }
    }

    override fun onError(throwable: WrapperException) {
        super.onError(throwable)
        // A toast appears only when the error carries a non-null message.
        throwable.msg?.apply {
            ToastUtils.showShortToast(this)
        }
    }

    override fun initImmersionBar() {

    }

    private fun closeLiveRoom(){
        // Leaving and finishing happen whatever the response code. A non-zero code only adds a
        // toast with the returned message.
        presenter.closeLive(){
            if(it.code != 0){
                ToastUtils.showShortToast(it.msg)
            }
            LiveRoomManager.leaveRoom(roomInfo)
            requireActivity().finish()
        }
    }

    override fun onClose() {
        DiamondServiceFacade.showWithDismissListener(
            requireContext(),onDismissListener = {
                Logger.debug("美颜关闭弹窗")
            })
    }

    override fun showErrorToast(reason: String) {
        ToastUtils.showShortToast(getString(R.string.live_text_disbanded))
        closeLiveRoom()
    }

    override fun onLiveTypesLoaded(result: LiveTypeResp) {
        roomInfo.liveTaskSwitch = result.liveTaskSwitch
        roomInfo.wishGiftSwitch = result.wishGiftSwitch
        roomInfo.rankingListUrl = result.rankingListUrl
        roomInfo.effectGrade = result.effectGrade
        updateLiveTaskViews()
        // TextUtils.isEmpty treats both null and "" as empty, so either value hides the popularity
        // list.
        commonBinding.tvPopularityList.visibility =if (TextUtils.isEmpty(roomInfo.rankingListUrl)) View.GONE else View.VISIBLE
    }

    override fun onLeave() {
        // Leaving triggers a reload of the channel's live data from the presenter.
        presenter.fetchLiveData(requireContext(),roomInfo.channelId)
    }

    override fun onResume() {
        super.onResume()
        // Status and navigation bars are set up here instead of in initImmersionBar, which is
        // empty. The setup is therefore reapplied on every resume, and keyboard changes are
        // forwarded to updateInputBar.
        ImmersionBar.with(this, false).run {
            fitsSystemWindows(false)
            titleBarMarginTop(commonBinding.titleBar)
            navigationBarColor(getStatusBarColor(this))
            transparentStatusBar()
            statusBarDarkFont(false)
            keyboardEnable(true)
            setOnKeyboardListener { fullscreen, heightDp ->
                updateInputBar(fullscreen, heightDp)
            }
            init()
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeated on every start, so coming back to the fragment refreshes the wish gifts and the
        // live-type switches in roomInfo.
        presenter.fetchWishGiftList(roomInfo.channelId)
        presenter.fetchLiveTypes()
    }


    companion object {
        /**
         * roomInfo travels as a Parcelable in the fragment arguments under the key "room_info".
         */
        fun newInstance(roomInfo: RoomInfo): androidx.fragment.app.Fragment {
            return HostFragment().apply {
                val bundle = android.os.Bundle()
                bundle.putParcelable("room_info", roomInfo)
                arguments = bundle
            }
        }
    }
}
