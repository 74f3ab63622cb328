/*
 * Implements AppRouter as a single shared object that passes every call on to an AppRouter
 * implementation fetched from ServiceLocator. The lookup runs on first use and its result,
 * including null, is kept for the life of the process, so registering an implementation after that
 * first call has no effect here. With no implementation, methods returning Unit do nothing and
 * nullable getters return null.
 */
package com.brideno.live.services

import android.content.Context
import android.view.View
import model.ChatRoom
import gift.GiftCallback
import gift.GiftPanel
import io.reactivex.ObservableTransformer
import router.AppRouter
import service.ServiceLocator
import com.google.gson.JsonObject

/**
 * Diamond 模块服务门面
 */
object DiamondServiceFacade : AppRouter {

    /**
     * 延迟初始化服务委托
     */
    private val serviceDelegate: AppRouter? by lazy {
        // Kotlin's default lazy is synchronized and caches whatever get returns, so a null from
        // this lookup is never retried.
        ServiceLocator.instance.get(AppRouter::class.java)
    }

    /**
     * 获取服务委托
     */
    private fun getDelegate(): AppRouter? = serviceDelegate

    override fun getBalance(): String {
        // Kotlin's toString on a null receiver yields the text "null", so with no implementation
        // this returns "null" rather than null or an empty string.
        return getDelegate()?.getBalance().toString()
    }

    override fun setBalance(balance: Int) {
        getDelegate()?.setBalance(balance)
    }

    override fun getGiftPanel(context: Context): GiftPanel? {
        return getDelegate()?.getGiftPanel(context)
    }

    override fun showGiftDialog(
        context: Context,
        balance: String,
        giftCallback: GiftCallback
    ) {
        getDelegate()?.showGiftDialog(context, balance, giftCallback)
    }

    override fun showRecharge(context: Context) {
        getDelegate()?.showRecharge(context)
    }

    override fun updateDiamondBalance(userDiamondBalance: JsonObject) {
        getDelegate()?.updateDiamondBalance(userDiamondBalance)
    }

    override fun openUserCard(context: Context, userId: String) {
        getDelegate()?.openUserCard(context, userId)
    }

    override fun showRoomSwitcher(
        context: Context,
        rooms: ArrayList<ChatRoom>,
        index: Int
    ) {
        getDelegate()?.showRoomSwitcher(context, rooms, index)
    }

    override fun release() {
        getDelegate()?.release()
    }

    override fun reset() {
        getDelegate()?.reset()
    }

    override fun showConfirmDialog(
        context: Context,
        content: String,
        strConfirmBtn: String,
        onConfirm: ((view: View) -> Unit)?,
        strCancelBtn: String,
        onCancel: ((view: View) -> Unit)?
    ) {
        getDelegate()?.showConfirmDialog(context, content, strConfirmBtn, onConfirm, strCancelBtn, onCancel)
    }

    override fun showWithDismissListener(context: Context, onDismissListener: () -> Unit) {
        getDelegate()?.showWithDismissListener(context, onDismissListener)
    }

    override fun openChargePage(context: Context, userId: String) {
        getDelegate()?.openChargePage(context, userId)
    }

    override fun showBalanceDialog(
        context: Context,
        title: String,
        balance: String,
        onSuccess: (code: String) -> Unit
    ) {
        // The balance handed on is read from getBalance() when the dialog is requested, and the
        // balance argument is not passed through.
        getDelegate()?.showBalanceDialog(context, title, getBalance(), onSuccess)
    }

    /**
     * The type parameter passes straight through, so callers choose T at the call site.
     */
    override fun <T> getTransformer(): ObservableTransformer<T, T>? {
        return getDelegate()?.getTransformer<T>()
    }

    override fun showMessage(context: Context, content: String) {
        getDelegate()?.showMessage(context, content)
    }

    override fun openUrl(context: Context, url: String) {
        getDelegate()?.openUrl(context, url)
    }

    /**
     * initialize only reaches an implementation that ServiceLocator already holds at the moment of
     * the first lookup.
     */
    override fun initialize(context: Context) {
        getDelegate()?.initialize(context)
    }
}
