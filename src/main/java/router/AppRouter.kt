package router

import android.content.Context
import android.view.View
import com.google.gson.JsonObject
import gift.GiftCallback
import gift.GiftPanel
import io.reactivex.ObservableTransformer
import model.ChatRoom

/**
 * What the live module needs from the app: its pages, dialogs, diamond balance and request
 * scheduling. The app registers its implementation with @AutoService; DiamondServiceFacade passes
 * every call on to it.
 */
interface AppRouter {

    /**
     * Shows content as a loading message.
     */
    fun showMessage(context: Context, content: String)

    fun openUrl(context: Context, url: String)

    fun openUserCard(context: Context, userId: String)

    fun openChargePage(context: Context, userId: String)

    /**
     * Opens the application to become a host.
     */
    fun showRecharge(context: Context)

    /**
     * Opens the settings for starting a live.
     */
    fun initialize(context: Context)

    /**
     * Closes the open dialog.
     */
    fun release()

    /**
     * Closes the loading message.
     */
    fun reset()

    fun showBalanceDialog(context: Context, title: String, balance: String, onSuccess: (code: String) -> Unit)

    /**
     * Opens the audience pager on the room at index.
     */
    fun showRoomSwitcher(context: Context, rooms: ArrayList<ChatRoom>, index: Int)

    fun showConfirmDialog(
        context: Context,
        content: String,
        strConfirmBtn: String,
        onConfirm: ((view: View) -> Unit)? = null,
        strCancelBtn: String = "",
        onCancel: ((view: View) -> Unit)? = null
    )

    fun showWithDismissListener(context: Context, onDismissListener: () -> Unit)

    /**
     * The diamond balance as shown.
     */
    fun getBalance(): String

    fun updateDiamondBalance(userDiamondBalance: JsonObject)

    /**
     * The processor for the camera frames of a live room.
     */
    fun getGiftPanel(context: Context): GiftPanel?

    fun showGiftDialog(context: Context, balance: String, giftCallback: GiftCallback)

    fun setBalance(balance: Int)

    /**
     * Runs a request off the main thread and delivers its result on it.
     */
    fun <T> getTransformer(): ObservableTransformer<T, T>?
}
