/*
 * Callbacks for phrase-list events; reset, selection, edit and removal each fall through to
 * onChanged, a no-op by default, so overrides must call super.
 */
package app.adapter

import androidx.annotation.CallSuper
import com.stone.destiny.network.UserPhraseInfo

interface PhraseListener {
    @CallSuper
    fun onReset() {
        onChanged()
    }

    fun onChanged() {}

    @CallSuper
    fun onItemSelected(position: Int, item: UserPhraseInfo) {
        onChanged()
    }

    @CallSuper
    fun onItemEdited(item: UserPhraseInfo) {
        onChanged()
    }

    @CallSuper
    fun onItemRemoved(item: UserPhraseInfo) {
        onChanged()
    }
}
