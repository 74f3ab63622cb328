/*
 * Base for gift items that sort by timestamp alone and expose clone publicly, returning the
 * shallow copy from Object.clone.
 */
package app.model

abstract class TimedItem: GiftBean, Cloneable {
    override var index: Int = 0
    override var timestamp: Long = 0
    override var priority : Int = 0
    /**
     * Equal timestamps compare as 0 even when index or priority differ.
     */
    override fun compareTo(other: GiftBean): Int = timestamp.compareTo(other.timestamp)
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
