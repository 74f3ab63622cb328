/*
 * Inserts a fixed Chinese tip message into the conversation with the partner account read from
 * mChatUserInfo at invoke time.
 */
package com.stone.destiny.activity.communicate

import com.stone.destiny.utils.UserManager

class GiftWarningAction(private val mActivity: CallActivity) : () -> Unit {
    override fun invoke() {
        val account: String = mActivity.mChatUserInfo.account
        UserManager.insertTipMessage(account, "温馨提示：初识阶段不建议赠送大量礼物，请您理智消费。")
    }
}
