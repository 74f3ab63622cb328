/*
 * Base screen for a live room: it reads the RoomInfo passed in the arguments, binds a set of view
 * helpers to one shared layout binding, and sends clicks and room, RTC, chat and gift callbacks on
 * to LivePresenter requests and helper updates. Gift sending happens in two steps: trySendGift
 * checks the balance and deducts the price locally, adding it to pendingDiamonds. onGiftSent then
 * sends the request and, if it fails, adds the pending amount back to the balance. Enter and leave
 * notices for each account are throttled through recentEntries. Subclasses supply the host flag,
 * the presenter and both users.
 */
package com.brideno.live.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import annotations.UiCallback
import app.banner2.BannerData
import app.banner2.WishGiftListener
import app.ui.base.MvpFragment
import app.view.binding.fragmentViewBinding
import call.CallManager
import room.ChatRoomListener as MessageEventListener
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.gson.GSONFactory
import com.brideno.common.logcat.Logger
import com.brideno.common.mvp.presenter.BasePresenter
import tang.hlcc.chuchu.R
import app.binding.CheckableItemBinding
import app.binding.LiveRoomBinding2
import com.brideno.live.databinding.LiveHostInfoBinding
import com.brideno.live.mvp.bean.AvailableDuration
import com.brideno.live.mvp.bean.LiveRegardReq
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.mvp.bean.SendGiftReq
import com.brideno.live.mvp.bean.WishGift
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.services.UserServiceFacade
import com.brideno.live.ui.adapter.message.MessageFactory
import com.brideno.live.ui.dialog.OnlineMemberListBottomDialog
import com.brideno.live.ui.dialog.UserInfoBottomDialog
import com.brideno.live.ui.dialog.WebViewBottomDialog
import com.brideno.live.ui.helper.GiftHelper
import com.brideno.live.ui.helper.LiveBannerViewHelper
import com.brideno.live.ui.helper.LiveChatMessageViewHelper
import com.brideno.live.ui.helper.LiveMicSeatViewHelper
import com.brideno.live.ui.helper.RewardHelper
import com.brideno.live.ui.helper.SVGAHelper
import com.brideno.live.ui.helper.UserEntryEffectsHelper
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import app.gift.GiftMessageFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import app.live.mic.GiftEventListener
import app.live.mic.LiveRoomCallbacks
import message.HostStatusMessage
import message.RewardGiftMessage
import model.Gift
import model.UserInfo2 as UserInfo
import app.mvp.view.PresenterView
import live.rtc.LiveRoomManager
import app.rtc.RtcEventBridge
import app.rtc.RtcEventListener
import app.toast.AppUtils
import app.toast.ToastUtils
import app.user.GuestUserInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The fragment itself is the listener handed to the mic-seat helper, the chat and banner helpers
 * and the bottom dialogs, so most of the overrides below are called from those components.
 */
abstract class BaseLiveFragment<T : BasePresenter<out PresenterView<out T>, *>> : MvpFragment<T>(), RtcEventListener,
    LiveRoomCallbacks,
    WishGiftListener,
    MessageEventListener,
    GiftEventListener {

    /**
     * Set in onCreate. micSeatHelper and most handlers read it, so touching them before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var roomInfo: RoomInfo
    var currentMember: ChatRoomMember? = null
    /**
     * Local copy of the diamond balance, read once when the fragment is constructed; trySendGift
     * re-syncs it whenever the facade's value has moved.
     */
    private var diamondBalance: Int = DiamondServiceFacade.getBalance().toInt()
    private var availableDuration: AvailableDuration? = null //可用通话时长
    /**
     * Sum of gift prices already deducted locally by trySendGift but not yet settled by a server
     * reply in onGiftSent.
     */
    private var pendingDiamonds = 0
    private var price = 0
    /**
     * Bridge that forwards RTC events to this fragment; onDestroy sets it to null.
     */
    var roomListener: RtcEventBridge? = RtcEventBridge(this)

    /**
     * Tied to the fragment view, so it is only usable between view creation and onDestroyView.
     */
    val commonBinding: LiveRoomBinding2 by fragmentViewBinding(LiveRoomBinding2::bind)
    /**
     * Inflated without a parent; updateHostActionView puts either this panel or
     * liveHostInfoBinding into flDifferent.
     */
    val hostActionBinding: CheckableItemBinding by lazy { CheckableItemBinding.inflate(layoutInflater) }
    val liveHostInfoBinding: LiveHostInfoBinding by lazy { LiveHostInfoBinding.inflate(layoutInflater) }

    /**
     * Each helper is created on first access via requireContext(), so it must first be touched
     * while attached; onInitData does that for all of them.
     */
    val micSeatHelper: LiveMicSeatViewHelper by lazy {
        LiveMicSeatViewHelper(roomInfo, requireContext())
    }
    val chatMessageHelper: LiveChatMessageViewHelper by lazy {
        LiveChatMessageViewHelper(requireContext(), this)
    }
    val userEntryEffectsHelper: UserEntryEffectsHelper by lazy {
        UserEntryEffectsHelper(requireContext())
    }
    val bannerHelper: LiveBannerViewHelper by lazy {
        LiveBannerViewHelper(requireContext())
    }
    val rewardHelper: RewardHelper by lazy {
        RewardHelper(requireContext())
    }
    val giftHelper: GiftHelper by lazy { GiftHelper(requireContext()) }
    val svgaHelper: SVGAHelper by lazy { SVGAHelper(requireContext()) }
    /**
     * Throttle window in milliseconds used by shouldThrottle.
     */
    private val sendIntervalMs = 5000L
    /**
     * Maps account to (last enter time, last exit time) in epoch milliseconds, where 0 means none
     * recorded yet.
     */
    private val recentEntries = ConcurrentHashMap<String, Pair<Long, Long>>()

    abstract fun isHost(): Boolean

    abstract val livePresenter: LivePresenter

    abstract val selfUserInfo: UserInfo

    abstract val targetUser: UserInfo

    override val layoutId: Int
        get() = R.layout.fragment_common_live

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initInputFilter() {
        // The filter hard-caps the input at 50 characters; the watcher only warns the user.
        commonBinding.tvInput.filters = arrayOf(InputFilter.LengthFilter(50))
        commonBinding.tvInput.addTextChangedListener(InputLengthWatcher(commonBinding.tvInput))
    }

    // 同一用户的进入/离开提示在间隔时间内只允许一次
    private fun shouldThrottle(isEnter: Boolean, account: String): Boolean {
        // Returns true, and records now, when the notice may be shown. Enter and exit are tracked
        // separately. Enter at 10000 stores (10000,0); enter at 13000 gives 3000 ≤ 5000, so it
        // returns false and nothing changes; exit at 12000 gives 12000 − 0 > 5000, so it returns
        // true and stores (10000,12000). Because the test is strict, exactly 5000 ms later is
        // still throttled.
        val now = System.currentTimeMillis()
        val record = recentEntries[account]

        if (record == null) {
            recentEntries[account] = if (isEnter) (now to 0L) else (0L to now)
            return true
        }

        val lastEnter = record.first
        val lastExit = record.second
        val lastSameTime = if (isEnter) lastEnter else lastExit

        if (now - lastSameTime > sendIntervalMs) {
            recentEntries[account] = if (isEnter) (now to lastExit) else (lastEnter to now)
            return true
        }

        return false
    }

    private fun toggleMic() {
        // A checked toggle means the mic is off. isOff is the new state: an unchecked toggle
        // becomes checked with the start-mic icon and text, and the mic is disabled.
        val isOff = !hostActionBinding.tvMicToggle.isChecked
        val iconRes: Int
        val text: String
        if (isOff) {
            iconRes = R.drawable.live_bg_mic_start
            text = getString(R.string.live_text_start_mic)
        } else {
            iconRes = R.drawable.live_bg_mic_stop
            text = getString(R.string.live_text_stop_mic)
        }
        hostActionBinding.tvMicToggle.setBackgroundResource(iconRes)
        hostActionBinding.tvMicToggle.text = text
        hostActionBinding.tvMicToggle.isChecked = isOff
        setMicEnabled(!isOff)
    }

    private fun addGiftMessage(count: Int, price: Int, giftName: String) {
        // Only batches whose total is at least 2000 post a chat line: 10 × 200 = 2000 qualifies, 9
        // × 200 = 1800 does not. The message returned by sendMessage is also added locally.
        if (count * price >= 2000) {
            val message = MessageFactory.createGiftMessage(isHost(), count, giftName, selfUserInfo)
            LiveRoomManager.sendMessage(message).also { chatMessageHelper.addMessage(it) }
        }
    }

    private fun updateHostActionView() {
        // removeAllViews detaches the previous child first, so repeated calls never stack panels
        // and re-adding the same root avoids the child-already-has-a-parent exception.
        val hostInfoView = if (isHost()) {
            hostActionBinding.root
        } else {
            liveHostInfoBinding.root
        }
        with(commonBinding) {
            flDifferent.removeAllViews()
            flDifferent.addView(
                hostInfoView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Shared by the close button and the back-press callback.
     */
    fun onCloseClicked() {
        if (!isActivityCreated) return
        onWishClick(commonBinding.ivClose)
    }

    override fun onNickNameClick(view: View, item: UserInfo) {
    }

    override fun onMuteMicClick(view: CheckedTextView, item: UserInfo) {
    }

    fun updateInputBar(visible: Boolean, time: Int) {
        // Hiding the bar also refreshes the first mic seat. INVISIBLE keeps the bar's layout
        // space, unlike GONE.
        if (!visible) {
            micSeatHelper.refreshFirstSeat()
        }
        commonBinding.inputBg.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    @UiCallback
    override fun showToast(content: String) {
        if (!isActivityCreated) return
        if (TextUtils.isEmpty(content.trim())) return
        if (!UserServiceFacade.isAnchor() && !UserServiceFacade.checkRealPerson(
                requireContext()
            )
        ) {
            AppUtils.hideKeyboard(commonBinding.tvInput)
            return
        }
        livePresenter.fetchUserInfo(selfUserInfo.userId.toInt()) {
            if (it.code.toInt() == 0 && it.userGradeDTOList.isNotEmpty()) {
                commonBinding.tvInput.setText("")
                val message =
                    LiveRoomManager.buildMessage(isHost(), content, it.userGradeDTOList.first())
                chatMessageHelper.addMessage(message)
                chatMessageHelper.clearMessages()
            } else {
                ToastUtils.showShortToast(it.msg)
            }
        }
    }

    override fun onSingleGiftSend(
        gift: Gift?,
        userInfo: UserInfo,
        helper: GiftHelper,
        diamond: TextView,
        itemView: ViewGroup
    ) {
        if (!isActivityCreated) return
        if (gift == null) return
        // type is 1 when the gift id matches a wish gift of the room and 0 otherwise. When there
        // is no match, wishGift?.id.toString() sends the text "null".
        val wishGift =
            roomInfo.wishGiftList.firstOrNull { it.giftId == gift.giftId.toInt() }
        val type = if (wishGift != null) {
            1
        } else {
            0
        }
        val sendGiftReq = SendGiftReq(
            1,
            roomInfo.channelId, 1, gift.giftId, roomInfo.ownerId,
            userInfo.userId, "LIVE",
            wishGift?.id.toString()
        )
        // On code 0, the cached price, call duration and balance come from the reply, and then the
        // combo, banner, reward and optional SVGA animation start. The GuestUserInfo casts throw
        // ClassCastException for any other UserInfo subtype. The wish list is refetched for wish
        // gifts even when the send fails.
        livePresenter.sendGiftWithHelper(requireContext(), giftHelper, sendGiftReq) {
            if (it.code == 0) {
                price = it.price
                availableDuration = it.availableDuration
                diamondBalance = it.accountInfoDTO.alreadyDiamondBal
                giftHelper.setDiamondText(it.accountInfoDTO.alreadyDiamondBal.toString())
                helper.startCombo(requireContext(), gift, itemView)
                val giftBean = GiftMessageFactory.create(
                    selfUserInfo.userId.toInt(),
                    gift.giftId.toInt(), selfUserInfo.userName, selfUserInfo.avatar,
                    gift.giftName, gift.giftIcon,
                    1, 5000L
                )
                rewardHelper.showGift(giftBean)
                rewardHelper.sendGiftReward(
                    selfUserInfo as GuestUserInfo,
                    userInfo as GuestUserInfo,
                    gift.giftId.toInt(),
                    gift.giftIcon,
                    gift.giftName,
                    gift.magic,
                    1,
                    type,
                )
                if (!TextUtils.isEmpty(gift.magic)) {
                    svgaHelper.playGiftAnimation(gift.giftId.toInt(), gift.magic)
                }
            }
            if (type == 1) {
                livePresenter.fetchWishGiftList(roomInfo.channelId)
            }
        }
    }

    @UiCallback
    override fun onInviteClick(view: View) {
        if (!isActivityCreated) return
        if (isHost()) {
            OnlineMemberListBottomDialog.show(
                requireContext(),
                roomInfo.ownerId,
                roomInfo.chatRoomId,
                this
            )
        }
    }

    override fun onBannerClick(item: BannerData) {

    }

    fun updateLiveTaskViews() {
        if (!isActivityCreated) return
        // Switch fields count as on only when they equal 1, while any nonzero wishGiftFlag counts
        // as having a wish. toMutableList passes the helper a new list, not roomInfo's own.
        val hasWish = roomInfo.wishGiftFlag != 0
        bannerHelper.showWishGifts(
            isHost(), roomInfo.wishGiftList.toMutableList(), roomInfo.liveTaskSwitch == 1,
            roomInfo.wishGiftSwitch == 1, hasWish
        )
    }

    override fun removeUserFromSeat(context: Context, userInfo: UserInfo) {

    }

    @UiCallback
    override fun onOpenUserCard(context: Context, userInfo: UserInfo) {
        if (!isActivityCreated) return
        DiamondServiceFacade.openUserCard(context, userInfo.userId)
    }

    override fun setUserMuted(
        context: Context,
        isOpening: Boolean,
        userInfo: UserInfo
    ) {

    }

    @UiCallback
    override fun onInitData(savedInstanceState: Bundle?) {
        // The host panel is placed and every helper is bound to commonBinding before
        // updateLiveTaskViews, which needs bannerHelper's views. All click handlers are debounced.
        updateHostActionView()
        rewardHelper.bindView(this, commonBinding)
        giftHelper.bindView(this, commonBinding)
        svgaHelper.bindView(this, commonBinding)
        userEntryEffectsHelper.bindView(this, commonBinding)
        micSeatHelper.bindView(this, commonBinding)
        micSeatHelper.setListener(this)
        chatMessageHelper.bindView(this, commonBinding)
        bannerHelper.bindView(this, commonBinding)
        bannerHelper.setWishGiftListener(this)
        updateLiveTaskViews()

        // Registers the overlay views that the clear-screen layout manages together.
        commonBinding.clearScreenLayout.bindViews(
            commonBinding.rewardLayout, commonBinding.userEntryView,
            commonBinding.inputBg, commonBinding.tvInput,
            commonBinding.flDifferent, commonBinding.tvPopularityList,
            commonBinding.llWishTaskContainer, commonBinding.tvNumber,
            commonBinding.rvChatMessage, commonBinding.unreadTv,
            commonBinding.tvMuting, commonBinding.tvActionSend,
            commonBinding.ivGift, commonBinding.ivMic,
            commonBinding.viewDot
        )
        commonBinding.ivClose.setDebouncedClickListener {
            onCloseClicked()
        }
        commonBinding.ivMic.setDebouncedClickListener {
            onAvatarClick(it)
        }
        commonBinding.ivGift.setDebouncedClickListener {
            onGiftClick(it, targetUser)
        }
        commonBinding.tvNumber.setDebouncedClickListener {
            onInviteClick(it)
        }
        commonBinding.tvActionSend.setDebouncedClickListener {
            showToast(commonBinding.tvInput.text.toString().trim())
        }
        hostActionBinding.tvMicToggle.setDebouncedClickListener {
            toggleMic()
        }
        hostActionBinding.tvLiveData.setDebouncedClickListener {
            livePresenter.fetchLiveData(requireContext(), roomInfo.channelId)
        }
        hostActionBinding.tvBeauty.setDebouncedClickListener {
            // Uses onClose and onRefresh as they stand.
            onClose()
        }
        commonBinding.tvPopularityList.setDebouncedClickListener {
            onRefresh()
        }
        initInputFilter()
    }

    /**
     * Muted users get a toast and nothing is sent. Otherwise giftCount of the wish gift goes to
     * the room owner, who fills both receiver fields of the request.
     */
    override fun onWishGiftClick(view: View, item: WishGift, giftCount: Int) {
        if (!isActivityCreated) return
        if (selfUserInfo.isMuted) {
            ToastUtils.showShortToast("您已被禁言")
            return
        }
        val sendGiftReq = SendGiftReq(
            1,
            roomInfo.channelId, giftCount,
            item.giftId.toString(), roomInfo.ownerId, roomInfo.ownerId,
            "LIVE",
            item.id.toString()
        )
        livePresenter.sendGift(requireContext(), sendGiftReq) {
            // Refetched on every reply, before the code check, so the wish list updates even when
            // the send fails.
            livePresenter.fetchWishGiftList(roomInfo.channelId)
            if (it.code != 0) return@sendGift
            val giftBean = GiftMessageFactory.create(
                selfUserInfo.userId.toInt(),
                item.giftId,
                selfUserInfo.userName,
                selfUserInfo.avatar,
                item.giftName,
                item.icon,
                giftCount, 5000L
            )
            rewardHelper.showGift(giftBean)
            rewardHelper.sendGiftReward(
                selfUserInfo as GuestUserInfo, targetUser as GuestUserInfo, item.giftId,
                item.icon,
                item.giftName, item.magic, giftCount, 1
            )
            // On success this goes through the same 2000-diamond chat threshold as other gifts.
            addGiftMessage(giftCount, item.price, item.giftName)
            if (!TextUtils.isEmpty(item.magic)) {
                svgaHelper.playGiftAnimation(item.giftId, item.magic.toString())
            }
        }
    }

    override fun doInviteUpSeat(context: Context, userInfo: UserInfo) {

    }

    @UiCallback
    override fun onUserProfileClick(context: Context, userId: String) {
        // Tapping your own id opens the charge page instead of a profile card; for other users an
        // empty grade list shows nothing.
        if (!isActivityCreated) return
        if (userId == GuestUserInfo.createCurrentUser().userId) {
            DiamondServiceFacade.openChargePage(context, userId)
            return
        }
        livePresenter.fetchUserInfo(userId.toInt()) {
            if (it.userGradeDTOList.isEmpty()) return@fetchUserInfo
            UserInfoBottomDialog.show(context, isHost(), it.userGradeDTOList.first(), this)
        }
    }

    @UiCallback
    override fun onUsersJoined(accounts: List<Int>) {
        if (!isActivityCreated) return
        // One request fetches all accounts. Each user passes through the exit side of
        // shouldThrottle and gets a leave message.
        livePresenter.fetchUserInfo(*accounts.toIntArray()) { response ->
            response.userGradeDTOList.forEach { userInfo ->
                if (shouldThrottle(false, userInfo.userId)) {
                    val message =
                        MessageFactory.createLeaveMessage(isHost(), userInfo)
                    chatMessageHelper.addMessage(message)
                }
            }
        }
    }

    @UiCallback
    override fun onUsersOnline(accounts: List<Int>) {
        if (!isActivityCreated) return
        // Each user goes through onUserEnter, which applies the enter-side throttle.
        livePresenter.fetchUserInfo(*accounts.toIntArray()) { response ->
            response.userGradeDTOList.forEach { userInfo ->
                onUserEnter(userInfo)
            }
        }
    }

    override fun onGiftSent(
        giftIndex: Int,
        gift: Gift,
        giftCount: TextView?,
        userInfo: UserInfo
    ) {
        Logger.info("giftCount>>>" + giftIndex)
        if (!isActivityCreated) return
        // giftIndex is zero-based, so index 9 of a 200-diamond gift counts as 10 × 200 = 2000 and
        // posts a chat line. Index 0 returns right after this without any server request.
        addGiftMessage(giftIndex + 1, gift.price.toInt(), gift.giftName)
        if (giftIndex <= 0) return
        val wishGift =
            roomInfo.wishGiftList.firstOrNull { it.giftId == gift.giftId.toInt() }
        val type = if (wishGift != null) {
            1
        } else {
            0
        }
        val sendGiftReq = SendGiftReq(
            1,
            roomInfo.channelId, giftIndex, gift.giftId, roomInfo.ownerId,
            userInfo.userId, "LIVE",
            wishGift?.id.toString()
        )
        // Settles the local deduction made in trySendGift. On success, the server balance and call
        // duration become the facade's values. On failure, the pending amount is added back: a
        // facade at 700 with 300 pending becomes 1000. pendingDiamonds is cleared either way.
        livePresenter.sendGiftWithHelper(requireContext(), giftHelper, sendGiftReq) {
            if (it.code == 0) {
                DiamondServiceFacade.setBalance(it.accountInfoDTO.alreadyDiamondBal)
                val jsonTree = GSONFactory.gson.toJsonTree(it.availableDuration).asJsonObject
                UserServiceFacade.setCommunication(jsonTree)
                giftHelper.setDiamondText(it.accountInfoDTO.alreadyDiamondBal.toString())
                if (type == 1) {
                    livePresenter.fetchWishGiftList(roomInfo.channelId)
                    rewardHelper.sendReward(selfUserInfo as GuestUserInfo, userInfo as GuestUserInfo)
                }
            } else {
                DiamondServiceFacade.setBalance(DiamondServiceFacade.getBalance().toInt() + pendingDiamonds)
            }
            pendingDiamonds = 0
        }
        // Runs as soon as the request is launched, without waiting for the reply.
        giftHelper.sixView?.let { rewardHelper.hideView(it) }
    }

    override fun onUserItemClick(view: View, item: UserInfo) {
        if (!isActivityCreated) return
        onUserProfileClick(requireContext(), item.userId)
    }

    override fun onFlowClick(view: View, item: UserInfo) {
        if (!isActivityCreated) return
        onRegardClick(view, item)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the dispatcher drops it on destroy. It starts
        // disabled; onResume and onPause switch it on and off.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "room_info" must hold a RoomInfo; otherwise !! throws NullPointerException.
        roomInfo = arguments?.getParcelable<RoomInfo>("room_info")!!
    }

    val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onCloseClicked()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the room on fragment destroy, not on view destroy, so a view recreated on the
        // same fragment stays in the room.
        LiveRoomManager.leaveRoom(roomInfo)
        roomListener = null
    }

    override fun onDestroyView() {
        // Runs before super while the chat views still exist.
        chatMessageHelper.resetMessages()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        backPressCallback.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        backPressCallback.isEnabled = true
    }

    @UiCallback
    override fun onOnlineCountChanged(count: Int) {
        super.onOnlineCountChanged(count)
        if (!isActivityCreated) return
        // Shows the online count minus one: 5 online shows 4, and 1 shows 0.
        commonBinding.tvNumber.text = (count - 1).toString()
    }

    override fun onGiftClick(view: View, toUserId: UserInfo) {
        if (!isActivityCreated) return
        if (selfUserInfo.isMuted) {
            ToastUtils.showShortToast("您已被禁言")
            return
        }
        // The gift panel is bound only after the balance refresh completes, so it opens with an
        // up-to-date balance.
        livePresenter.refreshDiamondBalance {
            giftHelper.bindUserInfo(requireContext(), toUserId)
        }
    }

    /**
     * Local pre-check and optimistic deduction; the server request follows in onGiftSent. It
     * returns false when detached, offline, the gift is null, the coupon limit is exceeded or
     * diamonds are short. It returns true without doing anything when giftNumber ≤ 0.
     */
    override fun trySendGift(
        giftIndex: Int, giftNumber: Int, gift: Gift?,
        userInfo: UserInfo
    ): Boolean {
        if (!isActivityCreated) return false
        if (!AppUtils.isNetworkConnected()) {
            ToastUtils.showShortToast("网路不可用")
            return false
        }
        if (gift == null) return false
        if (giftNumber <= 0) return true
        Logger.info("${gift.hasLimit}" + "----" + giftIndex + "----" + gift.limitCount)
        if (gift.hasLimit) {
            // Zero-based index against a count: with limitCount 3, indices 0 to 2 pass, while 3
            // switches the panel to tab 1 and fails.
            if (giftIndex > gift.limitCount - 1) {
                giftHelper.reDispatchTabSelected(1)
                ToastUtils.showShortToast("您暂无特价券可用!")
                return false
            }
        }
        val wishGift =
            roomInfo.wishGiftList.firstOrNull { it.giftId == gift.giftId.toInt() }
        val type = if (wishGift != null) {
            1
        } else {
            0
        }
        // If the facade balance changed since the last sync, the cached value becomes facade minus
        // still-pending diamonds: a facade at 1000 with 300 pending gives 700.
        if (diamondBalance != DiamondServiceFacade.getBalance().toInt()) {
            diamondBalance = DiamondServiceFacade.getBalance().toInt() - pendingDiamonds
            DiamondServiceFacade.setBalance(diamondBalance)
        }
        val allGiftPrice = gift.price.toInt() * giftNumber
        // 3 gifts at 100 from a balance of 700 leave 400. A negative result closes the gift panel
        // and opens the confirm dialog.
        val balance = diamondBalance - allGiftPrice
        if (balance < 0) {
            giftHelper.dismissDialog()
            DiamondServiceFacade.showConfirmDialog(requireContext(), "开始充值", "") {
                Logger.info("充值成功>>>>${it}")
            }
            return false
        }
        // Index 3 or more shows the helper's sixView; onGiftSent hides it again.
        if (giftIndex >= 3) {
            if (giftHelper.sixView != null) {
                rewardHelper.showView(giftHelper.sixView!!)
            }
        }
        // Reserved until onGiftSent settles it with the server reply.
        pendingDiamonds = pendingDiamonds + allGiftPrice
        diamondBalance = balance
        DiamondServiceFacade.setBalance(diamondBalance)
        giftHelper.setDiamondText(diamondBalance.toString())
        //通话中且有可用通话时长参数时，按剩余钻石重新计算可用时长
        if (CallManager.isInCall() && allGiftPrice > 0) {
            val duration = availableDuration
            if (duration != null) {
                // Integer division: 400 diamonds left with a 300-diamond batch gives 1. The
                // allGiftPrice > 0 check keeps the divisor nonzero, and the updated object is
                // written back to UserServiceFacade.
                if (CallManager.isVoiceCall()) {
                    duration.voiceAvailable = diamondBalance / allGiftPrice
                } else {
                    duration.videoAvailable = diamondBalance / allGiftPrice
                }
                duration.let { available ->
                    UserServiceFacade.setCommunication(
                        GSONFactory.gson.toJsonTree(available).asJsonObject
                    )
                }
            }
        }
        // The banner, reward and animation play right away, before the server confirms the send.
        val giftBean = GiftMessageFactory.create(
            selfUserInfo.userId.toInt(),
            gift.giftId.toInt(), selfUserInfo.userName, selfUserInfo.avatar,
            gift.giftName, gift.giftIcon,
            giftNumber, 5000L
        )
        rewardHelper.showGift(giftBean)
        rewardHelper.sendGiftReward(
            selfUserInfo as GuestUserInfo,
            userInfo as GuestUserInfo,
            gift.giftId.toInt(),
            gift.giftIcon,
            gift.giftName,
            gift.magic,
            giftNumber,
            type,
        )
        if (!TextUtils.isEmpty(gift.magic)) {
            svgaHelper.playGiftAnimation(gift.giftId.toInt(), gift.magic)
        }
        return true
    }

    @UiCallback
    override fun onRegardClick(view: View, userInfo: UserInfo) {
        if (!isActivityCreated) return
        // On failure the server msg is shown. On success the tapped view is hidden and the user is
        // marked, and following the owner also hides the host card's follow button.
        livePresenter.sendRegard(LiveRegardReq(userInfo.userId, "0")) {
            if (it.code != 0) {
                ToastUtils.showShortToast(it.msg)
                return@sendRegard
            }
            view.visibility = View.GONE
            userInfo.isRegardFlag = true
            if (userInfo.userId == roomInfo.ownerId) {
                liveHostInfoBinding.tvFlowHost.visibility = View.GONE
            }
        }
    }

    @UiCallback
    override fun onEnterChatRoomSuccess(userInfo: UserInfo, member: ChatRoomMember) {
        if (!isActivityCreated) return
        // Stored for later use; the chat history is then pulled.
        currentMember = member
        lifecycleScope.launch(Dispatchers.Main) {
            // catch sits before onCompletion, so a failed pull still completes normally and the
            // welcome tip is added after whatever history arrived. collect() with no argument only
            // drives the flow.
            chatMessageHelper.pullMessageHistory(roomInfo.chatRoomId).catch {
                it.printStackTrace()
            }.onCompletion {
                val tip =
                    MessageFactory.createWelcomeTip(isHost(), userInfo as GuestUserInfo)
                chatMessageHelper.addMessage(tip)
            }.map {
                // Collected on the main thread: the list and its views change here (the pull itself runs on IO).
                chatMessageHelper.addMessages(it)
            }
                .collect()
        }
    }

    @UiCallback
    override fun onUserEnter(userInfo: UserInfo) {
        if (!isActivityCreated) return
        if (!shouldThrottle(true, userInfo.userId)) return
        // Users at or above the room's effectGrade also get a queued entry effect; every user who
        // passes the throttle gets a greeting.
        if (userInfo.grade >= roomInfo.effectGrade) {
            userEntryEffectsHelper.enqueue(userInfo)
        }
        val message = MessageFactory.createRandomGreeting(isHost(), userInfo as GuestUserInfo)
        chatMessageHelper.addMessage(message)
    }

    override fun onRewardReceived(rewardInfo: RewardGiftMessage) {
        if (!isActivityCreated) return
        // A comboCount of 2 only refreshes the wish list. Other values play the optional animation
        // and show the banner, and 1 also refreshes the list.
        if (2 == rewardInfo.comboCount) {
            livePresenter.fetchWishGiftList(roomInfo.channelId)
            return
        }
        if (!TextUtils.isEmpty(rewardInfo.remark)) {
            svgaHelper.playGiftAnimation(rewardInfo.giftId, rewardInfo.remark.toString())
        }
        val rewardUser = rewardInfo.rewardUserInfo
        val giftBean = GiftMessageFactory.create(
            rewardUser.userId.toInt(), rewardInfo.giftId,
            rewardUser.userName,
            rewardUser.avatar,
            rewardInfo.giftName, rewardInfo.giftImgUrl,
            rewardInfo.giftNumber, 5000L
        )
        rewardHelper.showGift(giftBean)
        if (rewardInfo.comboCount == 1) {
            livePresenter.fetchWishGiftList(roomInfo.channelId)
        }
    }

    @UiCallback
    override fun onAttachmentReceived(attachment: HostStatusMessage) {
        super.onAttachmentReceived(attachment)
        if (!isActivityCreated) return
        chatMessageHelper.addMessage(attachment)
    }


    override fun onPullLoadMore() {
        Logger.info("onPullLoadMore>>>>>>>>")
        lifecycleScope.launch(Dispatchers.Main) {
            // Same pull as on entry, but each batch replaces the list, and the views are refreshed
            // once the flow ends, whether or not it failed.
            chatMessageHelper.pullMessageHistory(roomInfo.chatRoomId)
                .catch {
                    it.printStackTrace()
                }.onCompletion {
                    chatMessageHelper.refreshMessages()
                }.map {
                    chatMessageHelper.replaceMessages(it)
                }
                .collect()
        }
    }

    override fun onWishGiftsLoaded(item: List<WishGift>) {

    }

    override fun onRefresh() {
        // Opens the room's ranking page in a bottom web dialog; the popularity-list button calls
        // this.
        WebViewBottomDialog.show(requireContext(), roomInfo.rankingListUrl)
    }

    override fun onAdjustTranslation(isVisible: Boolean, dialog: Dialog, offsetY: Int) {
        if (!isActivityCreated) return
        // Moves the reward layer by offsetY while the dialog's visibility changes.
        rewardHelper.adjustTranslationY(isVisible, offsetY.toFloat())
    }
}
