/*
 * Callback for an IM user-info request that runs the runnable only when a user is returned and
 * that user is not cancelled. A null or empty list and a failure code both lead to the generic
 * failure toast through onException. A cancelled account shows its own toast instead.
 */
package com.stone.destiny.utils

import app.toast.ToastUtils
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class UserInfoCallback(private val runnable: Runnable)
    : RequestCallback<List<NimUserInfo>> {

    override fun onSuccess(param: List<NimUserInfo>?) {
        if (param.isNullOrEmpty()) {
            onException(null)
            return
        }

        // Only the first user in the list is checked.
        val candidate = param.first()
        if (UserManager.isUserCancelled(candidate)) {
            ToastUtils.showShortToast("该用户已注销账号。")
            return
        }

        runnable.run()
    }

    override fun onFailed(code: Int) {
        onException(null)
    }

    override fun onException(exception: Throwable?) {
        ToastUtils.showShortToast("请求用户数据失败，请稍后重试！")
    }
}
