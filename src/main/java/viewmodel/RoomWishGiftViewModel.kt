package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the pages of the host's wish-gift dialog (page 0: the current wishes, page 1: picking a
 * gift to wish for), scoped to the activity.
 */
class RoomWishGiftViewModel : ViewModel() {
    private val addWishGift = MutableLiveData<Int>()
    private val success = MutableLiveData<Boolean>()
    private val count = MutableLiveData<Int>()

    /**
     * Adding a wish opens the picking page; a wish made goes back to the current wishes.
     */
    private val page = MediatorLiveData<Int>().apply {
        addSource(addWishGift) { value = 1 }
        addSource(success) { if (it) value = 0 }
    }

    /**
     * Posted when the host asks to add a wish.
     */
    fun addWishGiftEvent(): MutableLiveData<Int> = addWishGift

    /**
     * Posted true when a wish was made.
     */
    fun successLiveData(): MutableLiveData<Boolean> = success

    /**
     * The count picked for the next wish.
     */
    fun countLiveData(): MutableLiveData<Int> = count

    fun currentPage(): LiveData<Int> = page

    /**
     * Fires each time a wish was made, so the current wishes are loaded again.
     */
    fun wishChangedEvent(): LiveData<Boolean> = success
}
