/*
 * Shows up to three wish gifts for one live channel and lets the user switch wish mode and edit
 * that list. The list is fetched through the presenter on lazy load and whenever the
 * activity-scoped RoomWishGiftViewModel posts a wish change. The presenter answers through
 * onWishGiftLoaded, which stores the flag and hands the list to bindWishGifts, which redraws the
 * three item views. Switch and text clicks send flag requests through loadWishGifts, while delete
 * and add come back from the item views through their Listener callbacks. The shared wishFlag and
 * editMode fields decide what the status text, switch and edit group show.
 */
package com.brideno.live.ui.fragment

import android.os.Bundle
import android.widget.CompoundButton
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.ui.base.LazyMvpFragment
import app.binding.WishGiftBinding2 as FragmentCurrentWishBinding
import app.binding.WishGiftBinding2
import com.brideno.live.mvp.bean.WishGift
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.views.gift.WishGiftItemView
import contract.LiveRoomListener
import message.UserInfoMessage
import tang.hlcc.chuchu.R
import live.rtc.LiveRoomManager
import app.user.GuestUserInfo
import app.toast.ToastUtils
import app.view.binding.fragmentViewBinding
import viewmodel.ChannelViewModel
import viewmodel.RoomWishGiftViewModel

class CurrentWishFragment : LazyMvpFragment<LivePresenter>(), LiveRoomListener,
    WishGiftItemView.Listener, CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the last currUserWishGiftFlag from the server: 0 shows the enable text and sends edit
     * clicks to a flag-1 request, and 2 checks the switch.
     */
    private var wishFlag = 0
    /**
     * With no arguments, the null result of getString becomes the string "null" through toString,
     * so a channel name should always come through newInstance.
     */
    private val channelName: String by lazy { arguments?.getString(KEY_CHANNEL_NAME).toString() }
    /**
     * When true, bindWishGifts hides the status text, shows the edit group and binds every item
     * view in edit mode.
     */
    private var editMode = false

    companion object Factory {
        const val KEY_CHANNEL_NAME = "channelName"

        /**
         * The channel name goes into the arguments Bundle, so it is still there when the system
         * recreates the fragment.
         */
        fun newInstance(channelName: String): Fragment {
            val fragment = CurrentWishFragment()
            val args = Bundle().apply {
                putString(KEY_CHANNEL_NAME, channelName)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_current_wish
    }

    private fun loadWishGifts(requestFlag: Int) {
        presenter.loadWishGiftFlag(requestFlag, channelName)
    }

    override fun initImmersionBar() {
        return
    }

    override fun onViewInit(savedInstanceState: Bundle?) {
        binding.apply {
            statusText.setOnClickListener { onEditClick() }
            // Leaves edit mode before the request, so the list bound from the next response shows
            // in view mode.
            priceText.setOnClickListener {
                editMode = false
                loadWishGifts(0)
            }
            switchView.setOnCheckedChangeListener(this@CurrentWishFragment)
            nameText.setOnClickListener { onSaveClick() }
        }
        val activity = requireActivity()
        // Any wish change posted to the activity-scoped model triggers a refetch of the list while
        // this fragment's view lifecycle is active.
        activity.viewModels<RoomWishGiftViewModel>().value.wishChangedEvent().observe(viewLifecycleOwner) {
            onLazyLoad()
        }
    }

    override fun onAddItem() {
        val activity = requireActivity()
        activity.viewModels<RoomWishGiftViewModel>().value.addWishGiftEvent().postValue(1)
    }

    private var wishGifts: List<WishGift> = ArrayList()

    private val wishViewModel by activityViewModels<ChannelViewModel>()
    private val binding by fragmentViewBinding(WishGiftBinding2::bind)

    override fun onDeleteGift(gift: WishGift) {
        // Deletion stops while one wish or none is left; the toast asks the user to keep at least
        // one wish.
        if (wishGifts.size <= 1) {
            ToastUtils.showShortToast("请至少保留1个心愿")
            return
        }
        presenter.performWishAction(channelName, gift.id.toString(), gift.giftCount, 3)
    }

    override fun showLoading() {
        DiamondServiceFacade.showMessage(requireContext(), "")
    }

    override fun dismissLoading() {
        DiamondServiceFacade.reset()
        return
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked sends flag 2 and unchecked sends 1, which matches bindWishGifts checking the
        // switch only when wishFlag is 2.
        if (isChecked) {
            loadWishGifts(2)
        } else {
            loadWishGifts(1)
        }
    }

    override fun onLazyLoad() {
        presenter.fetchWishGiftList(channelName)
    }

    private fun onEditClick() {
        // Edit mode opens only once wishes are enabled; at flag 0 the click asks for flag 1
        // instead.
        if (wishFlag != 0) {
            editMode = true
            bindWishGifts(wishGifts)
        } else {
            loadWishGifts(1)
        }
    }

    private fun onSaveClick() {
        // With no gifts set, the fragment stays in edit mode and a toast asks the user to set wish
        // gifts.
        if (wishGifts.isEmpty()) {
            ToastUtils.showShortToast("请设置心愿礼物")
            return
        }
        editMode = false
        bindWishGifts(wishGifts)
    }

    /**
     * Each call posts a wish update and sends the current user's info message with an empty
     * account list before it redraws anything.
     */
    private fun bindWishGifts(gifts: List<WishGift>) {
        wishViewModel.wishUpdated().postValue(1)
        //call update
        val info = UserInfoMessage(GuestUserInfo.createCurrentUser())
        val list = ArrayList<String>()
        LiveRoomManager.sendMessageToAccounts(info, list)
        //update ui
        wishGifts = gifts.toList()
        binding.apply {
            // The listener is removed while isChecked is set, so this change made in code does not
            // reach onCheckedChanged and send another flag request.
            switchView.setOnCheckedChangeListener(null)
            switchView.isChecked = wishFlag == 2
            switchView.setOnCheckedChangeListener(this@CurrentWishFragment)
            statusText.text = if (wishFlag == 0) getString(R.string.wish_enable) else getString(
                R.string.wish_edit,
            )
            statusText.visibility = if (editMode) View.INVISIBLE else View.VISIBLE
            group.visibility = if (editMode) View.VISIBLE else View.INVISIBLE
            giftItem1.apply {
                setListener(this@CurrentWishFragment)
            }
            giftItem2.apply {

                setListener(this@CurrentWishFragment)
            }
            giftItem3.apply {

                setListener(this@CurrentWishFragment)
            }
            // Each of the three slots takes the gift at its index or null; with two gifts, items 1
            // and 2 are bound and item 3 is empty, and any gifts after the third are not shown.
            if (gifts.isEmpty()) {
                giftItem1.bind(editMode, null)
                giftItem2.bind(editMode, null)
                giftItem3.bind(editMode, null)
            } else if (gifts.size <= 1) {
                giftItem1.bind(editMode, gifts[0])
                giftItem2.bind(editMode, null)
                giftItem3.bind(editMode, null)
                giftItem1.setListener(this@CurrentWishFragment)
            } else if (gifts.size <= 2) {
                giftItem1.bind(editMode, gifts[0])
                giftItem2.bind(editMode, gifts[1])
                giftItem3.bind(editMode, null)
            } else {
                giftItem1.bind(editMode, gifts[0])
                giftItem2.bind(editMode, gifts[1])
                giftItem3.bind(editMode, gifts[2])
            }
        }
    }

    /**
     * This is the presenter's response path. The flag is stored before binding because
     * bindWishGifts reads wishFlag for the switch and status text.
     */
    override fun onWishGiftLoaded(giftList: WishGiftResp) {
        wishFlag = giftList.currUserWishGiftFlag
        bindWishGifts(giftList.wishGiftList)
    }
}
