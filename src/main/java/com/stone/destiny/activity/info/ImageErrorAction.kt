/*
 * Error callback that ignores the throwable and shows one fixed short toast.
 */
package com.stone.destiny.activity.info

import app.toast.ToastUtils

internal object ImageErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtils.showShortToast("处理图片异常，请稍后再试")
    }
}
