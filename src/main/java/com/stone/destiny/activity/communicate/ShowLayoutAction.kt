package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.LinearLayout
import app.res.ResourceIds

internal class ShowLayoutAction(private val activity: CallActivity) : () -> Unit {
    override fun invoke() {
        // Makes the info and control layouts visible together; this action never hides them.
        activity.findViewById<LinearLayout>(ResourceIds.ViewIds.infoLayout).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(ResourceIds.ViewIds.controlLayout).visibility = View.VISIBLE
    }
}
