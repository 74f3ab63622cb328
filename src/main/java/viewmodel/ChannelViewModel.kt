package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Tells the host's live room, scoped to the activity, that the wishes of its channel changed.
 */
class ChannelViewModel : ViewModel() {
    private val updated = MutableLiveData<Int>()

    val channelLiveData: LiveData<Int>
        get() = updated

    fun wishUpdated(): MutableLiveData<Int> = updated
}
