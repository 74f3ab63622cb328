/*
 * TextWatcher that shows the clear icon while the watched text is non-empty and hides it once the
 * text is empty. Only onTextChanged does any work.
 */
package com.stone.destiny.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

class ClearIconWatcher(
    private val clearIcon: ImageView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isEmpty()) {
            // GONE rather than INVISIBLE, so the icon also gives up its layout space when there is
            // nothing to clear.
            clearIcon.visibility = View.GONE
        } else {
            clearIcon.visibility = View.VISIBLE
        }
    }

    override fun afterTextChanged(editable: Editable?) {}
}
