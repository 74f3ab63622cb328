/*
 * Action that dismisses its snackbar, then calls dismissCallNotice with both flags false.
 */
package com.stone.destiny.utils

import com.google.android.material.snackbar.Snackbar

class DismissSnackbarKeepState(
    private val snackbar: Snackbar,
) : () -> Unit {
    override fun invoke() {
        snackbar.dismiss()
        DialogHelper.dismissCallNotice(false, false)
    }
}
