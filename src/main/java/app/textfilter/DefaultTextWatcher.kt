/*
 * Gives all three TextWatcher callbacks empty bodies so implementers override only the ones they
 * need.
 */
package app.textfilter

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher 可根据需要选择性的只实现感兴趣的方法
 * @see TextWatcher
 */
interface DefaultTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
