/*
 * Request callback whose only override shows a short toast when handling a friend request throws.
 */
package com.stone.destiny.fragment

import app.toast.ToastUtils
import callback.SimpleRequestCallback as RequestCallbackAdapter

class FriendRequestErrorCallback : RequestCallbackAdapter<Void>() {
    override fun onException(cause: Throwable?) {
        ToastUtils.showShortToast("处理好友申请失败，请稍后再试")
    }
}
