/*
 * Newline-stripping watcher for the chat input that shows a toast once the trimmed text reaches
 * the 50-character cap.
 */
package com.brideno.live.ui.fragment

import android.text.Editable
import android.widget.EditText
import app.textfilter.StripNewlineWatcher
import app.toast.ToastUtils

class InputLengthWatcher(text: EditText) : StripNewlineWatcher(text) {

    override fun afterTextChanged(s: Editable) {
        if (s.trim().length >= 50) ToastUtils.showShortToast("最多只能输入50个字")
    }
}
