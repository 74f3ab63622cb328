/*
 * Removes every newline and space from an EditText as text changes, then moves the cursor to the
 * end.
 */
package app.textfilter

import android.text.TextUtils
import android.widget.EditText

/**
 * 过滤换行和空格
 */
open class StripNewlineWatcher(private val editText: EditText) : DefaultTextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrEmpty()) {
            return
        }
        val source = s.toString()
        if (source.contains("\n") || source.contains(" ")) {
            val stripText = source.replace("\n", "").replace(" ", "")
            // setText fires onTextChanged again, and that second pass finds nothing to strip, so
            // it stops.
            editText.setText(stripText)
            // When the whole input was whitespace, the text is now empty and no selection is set.
            if (!TextUtils.isEmpty(stripText)) {
                editText.setSelection(stripText.length)
            }
        }
    }
}
