package app.text

import android.text.Editable
import android.text.TextWatcher

/**
 * [TextWatcher] that ignores [afterTextChanged] calls made while [onTextEdited] is running, so edits
 * a subclass makes to the text inside [onTextEdited] don't trigger it again.
 *
 * Subclasses override [onTextEdited]; [dispatching] is true while it runs.
 */
abstract class GuardedTextWatcher : TextWatcher {

    var dispatching = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        if (dispatching) return
        // Set before the call so afterTextChanged calls caused by edits inside onTextEdited stop
        // at the guard instead of recursing.
        dispatching = true
        onTextEdited(s)
        dispatching = false
    }

    abstract fun onTextEdited(s: Editable)
}
