/*
 * Holds one user's profile and implements UserInfo2 over it, filled either by Gson or by the
 * companion factories. Serialized keys map to constructor fields, and "level" is also accepted for
 * grade. isHost sits outside the constructor, so it starts false and, among the factories, only
 * createHost assigns it. isSelf is worked out again against the session user id from
 * UserServiceFacade on each read.
 */
package app.user

import model.UserInfo2
import com.google.gson.annotations.SerializedName
import com.brideno.live.services.UserServiceFacade

class GuestUserInfo(
        @SerializedName("city") override
        val city: String,
        @SerializedName(value = "grade", alternate = ["level"]) override
        val grade: Int,
        @SerializedName("sex") override
        val sex: String,
        @SerializedName("userId") override
        val userId: String,
        @SerializedName("userLogo")
        private val userLogo: String,
        @SerializedName("userName") override
        var userName: String,
        @SerializedName("regardFlag") override
        var isRegardFlag: Boolean = false,
        override var isMuted: Boolean = false,
        override var isExtraFlag: Boolean = false
) : UserInfo2 {
    /**
     * Not a constructor parameter, so it stays false until assigned after construction.
     */
    override var isHost: Boolean = false

    override val avatar: String
        get() = userLogo

    /**
     * Fixed at 0 for this type, whatever the grade.
     */
    override val priority: Int
        get() = 0

    /**
     * Follows the current session user id even if that changes after construction.
     */
    override val isSelf: Boolean
        get() = UserServiceFacade.getUserId() == userId

    override fun toString(): String {
        // Includes userLogo and isHost but leaves out isExtraFlag.
        return "GuestUserInfo(city='$city', grade=$grade, sex='$sex', userId='$userId', userLogo='$userLogo', userName='$userName', regardFlag=$isRegardFlag, isMuted=$isMuted, isHost=$isHost)"
    }

    companion object Factory {
        fun createCurrentUser(): GuestUserInfo {
            val userId = UserServiceFacade.getUserId()
            val userName = UserServiceFacade.getUserName()
            val avatar = UserServiceFacade.getAvatar()
            val level = UserServiceFacade.getLevel()
            val nickname = UserServiceFacade.getNickname()
            val sex = UserServiceFacade.getSex()
            return GuestUserInfo(nickname, level, sex, userId, avatar, userName)
        }

        /**
         * Returned as UserInfo2; city and sex default to empty strings, and every flag starts
         * false.
         */
        fun createGuest(userId: String, userName: String, grade: Int, avatar: String, city: String = "", sex: String = ""): UserInfo2 {
            return GuestUserInfo(city, grade, sex, userId, avatar, userName)
        }

        fun createHost(userId: String, host: Boolean): GuestUserInfo {
            // Placeholder profile with grade 1 and empty strings in every text field except
            // userId.
            val guest = GuestUserInfo("", 1, "", userId, "", "")
            guest.isHost = host
            return guest
        }

        fun createRegarded(userId: String, username: String, userAvatar: String, grade: Int, city: String, sex: String, regardFlag: Boolean): GuestUserInfo {
            // The only factory that sets the regard flag; muted and extra flags stay false.
            return GuestUserInfo(city, grade, sex, userId, userAvatar, username, regardFlag)
        }
    }
}
