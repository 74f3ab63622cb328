/*
 * Shows the clear icon whenever the watched field has any characters and hides it as GONE, so it
 * takes no space, once the text is empty; only onTextChanged does anything.
 */
package com.stone.destiny.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

class ClearIconTextWatcher(
    private val clearIcon: ImageView
) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isEmpty()) {
            clearIcon.visibility = View.GONE
        } else {
            clearIcon.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
