/*
 * Action that dismisses its snackbar, then calls dismissCallNotice with both flags true.
 */
package com.stone.destiny.utils

import com.google.android.material.snackbar.Snackbar

class DismissSnackbarRefreshAll(
    private val snackbar: Snackbar,
) : () -> Unit {
    override fun invoke() {
        snackbar.dismiss()
        DialogHelper.dismissCallNotice(true, true)
    }
}
