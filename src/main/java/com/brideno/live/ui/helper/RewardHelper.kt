/*
 * Drives the gift reward area of a live room. bindView gives rewardLayout a GiftViewBinder
 * adapter, and gifts are then added to that layout. The host's pause, resume and destroy events
 * pause, resume and release the layout. The helper also sends reward messages through
 * LiveRoomManager, fades views in and out, and moves rewardLayout vertically relative to a given
 * bottom edge.
 */
package com.brideno.live.ui.helper

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.LifecycleOwner
import app.binding.LiveRoomBinding2
import com.lxj.xpopup.util.XPopupUtils
import app.gift2.GiftViewBinder
import live.rtc.LiveRoomManager
import message.RewardGiftMessage
import app.model.GiftBean
import tang.hlcc.chuchu.R
import app.user.GuestUserInfo

class RewardHelper(context: Context) : LiveViewHelper<LiveRoomBinding2>(context) {
    /**
     * Captured in bindView so that adjustTranslationY(false) can put the layout back where it
     * started.
     */
    private var originalTranslationY = 0f
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        getBinding()?.rewardLayout?.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        getBinding()?.rewardLayout?.resume()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Runs before super, because super clears the binding and getBinding would then return
        // null.
        getBinding()?.rewardLayout?.release()
        super.onDestroy(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: LiveRoomBinding2) {
        super.bindView(lifecycleOwner, viewBinding)
        val binding = getBinding() ?: return
        binding.rewardLayout.setGiftAdapter(GiftViewBinder(getContext()))
        originalTranslationY = binding.rewardLayout.translationY
    }

    fun showGift(giftBean: GiftBean) {
        getBinding()?.rewardLayout?.addGift(giftBean)
    }

    fun showView(ivSix: View) {
        // An already visible view is left alone, so its show animation does not restart.
        if (ivSix.visibility == View.VISIBLE) return
        ivSix.visibility = View.VISIBLE
        val animIn = AnimationUtils.loadAnimation(getContext(), R.anim.view_show)
        ivSix.startAnimation(animIn)
    }

    fun hideView(ivSix: View) {
        if (ivSix.visibility != View.VISIBLE) {
            return
        } else {
            val animIn = AnimationUtils.loadAnimation(getContext(), R.anim.view_hide)
            // The view stays VISIBLE while the hide animation plays. HideOnEndListener sets it to
            // GONE at the end.
            animIn.setAnimationListener(HideOnEndListener(ivSix))
            ivSix.startAnimation(animIn)
        }
    }

    fun sendReward(rewardUser: GuestUserInfo, beRewardUser: GuestUserInfo) {
        // Sends a reward without gift details: the gift id and count are 0, the text fields are
        // empty, and homeOrAlone is fixed at 2.
        val message = RewardGiftMessage(rewardUser, 0, "", "", 0, "", 2, beRewardUser)
        LiveRoomManager.sendMessageToAccounts(message, arrayListOf())

    }

    fun sendGiftReward(
        rewardUser: GuestUserInfo,
        beRewardUser: GuestUserInfo,
        giftId: Int,
        giftImageUrl: String,
        giftName: String,
        price: String?,
        number: Int,
        homeOrAlone: Int
    ) {
        val message = RewardGiftMessage(rewardUser,
            giftId, giftName, giftImageUrl, number, price, homeOrAlone, beRewardUser
        )
        LiveRoomManager.sendMessageToAccounts(message, arrayListOf())
    }


    /**
     * 调整礼物动画区域位置
     */
    fun adjustTranslationY(isShow: Boolean, bottom: Float) {
        val binding = getBinding() ?: return
        if (isShow) {
            val windowHeight = XPopupUtils.getScreenHeight(getContext())
            val animHeight = binding.rewardLayout.getBottom()
            // The layout moves up by the distance from its bottom to the given bottom. For
            // example, screen 2000, layout bottom 1200 and bottom 1000 give 1000 - 800 = 200, so
            // translationY becomes -200.
            val distance = bottom - (windowHeight - animHeight)
            binding.rewardLayout.setTranslationY(-distance)
        } else {
            binding.rewardLayout.setTranslationY(originalTranslationY)
        }
    }

    fun showGiftAnimation(giftBean: GiftBean, combo: Long) {
        getBinding()?.rewardLayout?.addGift(giftBean)
    }
}
