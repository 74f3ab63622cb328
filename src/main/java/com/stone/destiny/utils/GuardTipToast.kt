/*
 * Function object that, when invoked, inserts a fixed tip message into the chat with the given
 * account.
 */
package com.stone.destiny.utils

class GuardTipToast(private val account: String) : () -> Unit {

    private fun showWarning() {
        UserManager.insertTipMessage(account, "温馨提示：初识阶段不建议赠送大量礼物，请您理智消费。")
    }

    override fun invoke() {
        showWarning()
    }
}
