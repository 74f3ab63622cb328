/*
 * Implements AppRouter by handing each call to the app's own activities, DialogHelper, UserManager
 * or ApiClient, and keeps no state of its own. @AutoService registers it as an AppRouter provider,
 * so callers reach it through that interface. The dialog methods that need a BaseActivity check
 * the context first and do nothing otherwise. The diamond balance is read through getBalance and
 * written through updateDiamondBalance and setBalance, all via UserManager.
 */
package app.service

import android.content.Context
import android.content.Intent
import android.view.View
import model.ChatRoom
import io.reactivex.ObservableTransformer
import router.AppRouter
import com.google.auto.service.AutoService
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.live.activity.AudienceActivity
import com.stone.destiny.activity.live.activity.BecomeHostApplyActivity
import com.stone.destiny.activity.live.activity.LiveSettingsActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.BeautyVideoProcessor
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import com.stone.destiny.utils.UserUtils
import gift.GiftCallback
import gift.GiftPanel

@AutoService(AppRouter::class)
class AppRouterImpl : AppRouter {

    /**
     * Shows DialogHelper's loading dialog with content as its text; reset dismisses that same
     * loading dialog.
     */
    override fun showMessage(context: Context, content: String) { DialogHelper.showLoadingDialog(context, content) }

    override fun openUrl(context: Context, url: String) { WebActivity.start(context, url) }

    override fun openUserCard(context: Context, userId: String) { UserUtils.openChat(context, userId) }

    override fun openChargePage(context: Context, userId: String) { UserUtils.openUserInfo(context, userId) }

    override fun initialize(context: Context) {
        val intent = Intent(context, LiveSettingsActivity::class.java)
        context.startActivity(intent)
    }

    /** 成为主播 申请页 */
    override fun showRecharge(context: Context) {
        BecomeHostApplyActivity.start(context)
    }

    override fun reset() { DialogHelper.dismissLoadingDialog() }

    /**
     * Closes the dialog through DialogHelper.dismissDialog, which is a different call from the
     * loading-dialog dismissal that reset uses.
     */
    override fun release() { DialogHelper.dismissDialog() }

    override fun showBalanceDialog(context: Context, title: String, balance: String, onSuccess: (String) -> Unit) {
        // For any other context the method returns silently, so onSuccess is never invoked.
        if (context !is BaseActivity) return
        DialogHelper.showTopUpDialog(context, title, balance, onSuccess)
    }

    override fun showRoomSwitcher(context: Context, rooms: ArrayList<ChatRoom>, startPos: Int) {
        AudienceActivity.start(context, rooms, startPos)
    }

    override fun showConfirmDialog(context: Context, content: String, strConfirmBtn: String, onConfirmClick: ((View) -> Unit)?, strCancelBtn: String, onCancelClick: ((View) -> Unit)?) {
        DialogHelper.showSmallChooseDialog(context, content, strConfirmBtn, onConfirmClick, strCancelBtn, onCancelClick)
    }

    override fun showWithDismissListener(context: Context, onDismissListener: () -> Unit) {
        // Opens the beauty settings dialog with the fixed arguments false, true and null, and
        // passes onDismissListener by name.
        DialogHelper.showBeautySettingDialog(context, false, true, null, onDismissListener = onDismissListener)
    }

    override fun getBalance(): String {
        return UserManager.getDiamondBalanceText()
    }

    /** 更新用户钻石余额 */
    override fun updateDiamondBalance(userDiamondBalance: JsonObject) {
        UserManager.updateDiamondBalanceFromJson(userDiamondBalance)
    }

    override fun getGiftPanel(context: Context): GiftPanel {
        // Builds a new BeautyVideoProcessor, which is a GiftPanel, on every call.
        return BeautyVideoProcessor(context)
    }

    override fun showGiftDialog(context: Context, balance: String, giftCallback: GiftCallback) {
        // Uses the same BaseActivity guard as showBalanceDialog, so for other contexts
        // giftCallback is never used.
        if (context !is BaseActivity) return
        DialogHelper.createGiftDialog(context, balance, giftCallback, null)
    }

    override fun setBalance(grade: Int) {
        UserManager.setDiamondBalance(grade)
    }

    /**
     * Returns ApiClient.transformer() typed to the caller's T, so it can be composed into any
     * Observable chain.
     */
    override fun <T> getTransformer(): ObservableTransformer<T, T> {
        return ApiClient.transformer()
    }
}
