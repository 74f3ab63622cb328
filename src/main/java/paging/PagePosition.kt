package paging

/**
 * The page of the live room pager that is current; -1 while the pager is gone.
 */
object PagePosition {
    @Volatile
    private var position = -1

    fun get(): Int = position

    fun set(position: Int) {
        this.position = position
    }
}
