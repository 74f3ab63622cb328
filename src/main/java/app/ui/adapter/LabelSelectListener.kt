package app.ui.adapter

/**
 * Receives taps on the publish screen's label list (LabelAdapter).
 */
interface LabelSelectListener {
    /** The tag's checked state has just been toggled. */
    fun onTagChanged(tag: CheckableTag)

    /** The tag was not checked because the maximum number of tags is already checked. */
    fun onTagLimitReached(tag: CheckableTag)
}
