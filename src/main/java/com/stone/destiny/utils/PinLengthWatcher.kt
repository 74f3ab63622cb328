/*
 * Mirrors the length of a code input onto six display boxes: box n is enabled once at least n
 * characters are present, so three characters enable boxes one to three and deleting disables them
 * again. At six characters the full input text is passed with the dialog to onComplete.
 */
package com.stone.destiny.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class PinLengthWatcher(box1: TextView, box2: TextView, box3: TextView, box4: TextView, box5: TextView, box6: TextView, private val onComplete: (AlertDialog, String) -> Unit, private val dialog: AlertDialog, private val input: EditText) : TextWatcher {

    private val box1: TextView
    private val box2: TextView
    private val box3: TextView
    private val box4: TextView
    private val box5: TextView
    private val box6: TextView

    init {
        this.box1 = box1
        this.box2 = box2
        this.box3 = box3
        this.box4 = box4
        this.box5 = box5
        this.box6 = box6
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        box1.setEnabled(s.length >= 1)
        box2.setEnabled(s.length >= 2)
        box3.setEnabled(s.length >= 3)
        box4.setEnabled(s.length >= 4)
        box5.setEnabled(s.length >= 5)
        box6.setEnabled(s.length >= 6)
        // This check runs on every change, so onComplete fires again for any edit that keeps six
        // or more characters.
        if (s.length >= 6) onComplete(dialog, input.text.toString())
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
