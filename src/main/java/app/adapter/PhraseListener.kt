package app.adapter

import app.callbacks.Callback2
import com.stone.destiny.network.UserPhraseInfo

/**
 * Each default callback funnels into onChanged; an override that skips it loses that notification.
 */
interface PhraseListener {
    @Callback2
    fun onReset() {
        onChanged()
    }

    fun onChanged() {}

    @Callback2
    fun onItemSelected(position: Int, item: UserPhraseInfo) {
        onChanged()
    }

    @Callback2
    fun onItemEdited(item: UserPhraseInfo) {
        onChanged()
    }

    @Callback2
    fun onItemRemoved(item: UserPhraseInfo) {
        onChanged()
    }
}
