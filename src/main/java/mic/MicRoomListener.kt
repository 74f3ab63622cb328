package mic

/**
 * The activity that pages through live rooms, told by a room's fragment what happens in it.
 */
interface MicRoomListener {

    /**
     * enable is true while this user is on a mic seat in the room; paging away is locked then.
     */
    fun setControlsEnabled(enable: Boolean, roomId: String)

    /**
     * The room closed; reason is shown and the room leaves the pager.
     */
    fun removeRoom(reason: String, roomId: String)
}
