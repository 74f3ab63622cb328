/*
 * Lets the user pick a gift and a count and send them as a wish for the channel given at creation.
 * The gift list is fetched through the presenter on lazy load, and onGiftListLoaded shows it with
 * the first gift preselected. The count in selectedCount is set by the radio options or the
 * keyboard dialog. sendWish passes it with the checked gift's id to the presenter and posts the
 * outcome to the activity-scoped RoomWishGiftViewModel.
 */
package com.brideno.live.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.LazyMvpFragment
import com.brideno.common.logcat.Logger
import app.binding.GiftSelectBinding as FragmentSelectWishBinding
import app.binding.GiftSelectBinding
import com.brideno.live.mvp.bean.AppGiftData
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.ui.adapter.SelectWishGiftAdapter
import com.brideno.live.ui.dialog.KeyboardDialog
import contract.LiveRoomListener
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.view.binding.fragmentViewBinding
import viewmodel.RoomWishGiftViewModel

/**
 * 许愿
 */
class ChannelWishFragment : LazyMvpFragment<LivePresenter>(),LiveRoomListener{

    companion object {

        private const val CHANNEL_NAME_KEY = "channelName"

        fun newInstance(channelName:String): Fragment {
            val fragment = ChannelWishFragment()
            fragment.arguments = Bundle().apply {
                putString(CHANNEL_NAME_KEY, channelName)
            }
            return fragment
        }
    }

    private val binding by fragmentViewBinding(GiftSelectBinding::bind)

    /**
     * If the argument is missing, toString turns the null into the text "null", which then reaches
     * the presenter.
     */
    private val channelName:String by lazy {
        arguments?.getString(CHANNEL_NAME_KEY).toString()
    }

    private val adapter: SelectWishGiftAdapter by lazy {
        SelectWishGiftAdapter()
    }

    /**
     * Starts at 50 and is overwritten by the option group or the keyboard dialog.
     */
    private var selectedCount = 50

    override fun getLayoutId(): Int = R.layout.fragment_select_wish

    override fun initImmersionBar() {

    }

    override fun onViewInit(savedInstanceState: Bundle?) {
        binding.iconImage.setOnClickListener {
            resetWishCount()
        }

        binding.titleText.setOnClickListener {
            sendWish()
        }
        binding.giftList.layoutManager = GridLayoutManager(requireContext(),2, RecyclerView.HORIZONTAL,false)
        binding.giftList.adapter = adapter
        binding.giftList.setProgressBar(binding.progressBar)

        binding.option4.setOnClickListener {
            showKeyboardDialog()
        }

        // Only the three fixed options change the count here; any other checked id, such as the
        // custom option, keeps the last value.
        binding.optionGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.option50 -> {
                    selectedCount = 50
                }
                R.id.option200 -> {
                    selectedCount = 200
                }
                R.id.option1000 -> {
                    selectedCount = 1000
                }
            }

        }
    }

    private fun showKeyboardDialog() {
        KeyboardDialog.show(requireContext()) {
            selectedCount =it
            binding.option4.text = selectedCount.toString()
        }
    }

    /**
     * The view model comes from the activity's store, so other holders in that activity share it;
     * posting 0 does not touch selectedCount.
     */
    private fun resetWishCount(){
        val activity = requireActivity()
        ViewModelLazy(RoomWishGiftViewModel::class, { activity.viewModelStore }, {
            activity.defaultViewModelProviderFactory
        }, { activity.defaultViewModelCreationExtras }).value.countLiveData().postValue(0)
    }
    private fun sendWish(){
        val checkedItem = adapter.data.firstOrNull {
            it.checked
        }

        // Nothing is sent when no gift is checked, for example before the list has loaded.
        if(checkedItem==null){
            Logger.error("checkedItem ==null")
            return
        }

        presenter.wishGiftAction(channelName,checkedItem.id.toString(),selectedCount) {
            // A nonzero code shows the message and reloads the list; zero posts success, then
            // resets the shared count.
            if(it.code!=0){
                ToastUtils.showShortToast(it.msg)
                presenter.fetchAppGiftList()
            }else {
                val activity = requireActivity()
                ViewModelLazy(RoomWishGiftViewModel::class, { activity.viewModelStore }, {
                    activity.defaultViewModelProviderFactory
                }, { activity.defaultViewModelCreationExtras }).value.successLiveData()
                    .postValue(true)
                resetWishCount()
            }
        }
    }

    override fun onLazyLoad() {
        presenter.fetchAppGiftList()
    }

    override fun onGiftListLoaded(giftList: List<AppGiftData>) {
        // An empty list leaves no gift checked, so sendWish returns early.
        giftList.firstOrNull()?.checked=true
        adapter.setList(giftList)
    }
}
