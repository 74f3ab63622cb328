/*
 * Makes the info and control layouts of the CallActivity visible when invoked. Both ids must
 * resolve to LinearLayouts in the activity's current content view.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import android.widget.LinearLayout
import tang.hlcc.chuchu.R

internal class ShowLayoutAction(private val activity: CallActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.controlLayout).visibility = View.VISIBLE
    }
}
