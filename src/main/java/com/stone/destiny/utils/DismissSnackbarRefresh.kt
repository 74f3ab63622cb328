/*
 * Action that dismisses its snackbar, then calls dismissCallNotice with the first flag true and
 * the second false.
 */
package com.stone.destiny.utils

import com.google.android.material.snackbar.Snackbar

class DismissSnackbarRefresh(
    private val snackbar: Snackbar,
) : () -> Unit {
    override fun invoke() {
        snackbar.dismiss()
        DialogHelper.dismissCallNotice(true, false)
    }
}
