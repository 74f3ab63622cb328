/*
 * Pairs an integer view type with an untyped payload, which BannerAdapter2 casts when the type is
 * TYPE_ITEM.
 */
package app.banner2

@Suppress("MemberVisibilityCanBePrivate")
data class BannerData(private val type: Int, private val data: Any) {

    fun getType(): Int {
        return type
    }

    fun getData(): Any {
        return data
    }

    companion object {

        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
