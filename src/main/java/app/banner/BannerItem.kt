/*
 * Holds one list entry, pairing a view-type constant with an untyped payload.
 */
package app.banner

class BannerItem(val type: Int, val data: Any) {

    companion object {
        const val TYPE_BANNER = 0
        const val TYPE_LIST = 1
    }
}
