/*
 * Shows a centred XPopup dialog built from dialog_greet. Its publish button closes the dialog and
 * then runs the caller's onPublish callback.
 */
package com.stone.destiny.moments.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import tang.hlcc.chuchu.R

class GreetPopupDialog(context: Context, private val onPublish: () -> Unit) : CenterPopupView(context) {

    companion object {
        fun show(context: Context, onPublish: () -> Unit) {
            XPopup.Builder(context)
                    .asCustom(GreetPopupDialog(context, onPublish))
                    .show()
        }
    }

    /**
     * dismiss() is requested before onPublish runs, so the callback runs after the dialog has been
     * asked to close.
     */
    private fun onPublishClicked(v: View) {
        dismiss()
        onPublish()
    }

    override fun onCreate() {
        super.onCreate()
        // The listener is attached after super.onCreate(). tvPublish must exist in dialog_greet,
        // or this call fails.
        findViewById<TextView>(R.id.tvPublish)
                .setOnClickListener(::onPublishClicked)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_greet
    }
}
