package app.ui.adapter

/**
 * Told by MediaPickerAdapter when its media list changes.
 */
interface MediaListener {
    /** entry is the removed entry; null when media was added or the list was replaced. */
    fun onMediaChanged(entry: FileEntry?)
}
