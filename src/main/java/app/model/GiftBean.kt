package app.model

/**
 * A gift shown on a track of the RewardLayout. Beans compare by how long ago they were last shown
 * or merged into, the earliest first.
 */
interface GiftBean : Comparable<GiftBean> {
    /**
     * The track the gift is shown on.
     */
    var index: Int

    /**
     * When the gift was last shown or merged into, in milliseconds.
     */
    var timestamp: Long
    var priority: Int

    /**
     * How long the gift stays on its track after the last merge, in milliseconds.
     */
    val stayTime: Long
}
