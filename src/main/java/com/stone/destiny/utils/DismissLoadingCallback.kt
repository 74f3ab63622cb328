/*
 * Dismisses the loading dialog, then runs the wrapped callback if it is not null.
 */
package com.stone.destiny.utils

internal class DismissLoadingCallback(
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        DialogHelper.dismissLoadingDialog()
        callback?.invoke()
    }
}
