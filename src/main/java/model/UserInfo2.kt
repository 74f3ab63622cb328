package model

/**
 * A user as the live room shows it: on a mic seat, in the member lists and in chat messages.
 */
interface UserInfo2 {
    val userId: String
    var userName: String
    val avatar: String
    val city: String
    val sex: String
    val grade: Int
    var isRegardFlag: Boolean
    var isMuted: Boolean
    var isExtraFlag: Boolean
    var isHost: Boolean
    val priority: Int
    val isSelf: Boolean
}
