package router

import android.content.Context
import com.google.gson.JsonObject

/**
 * The signed-in user as the live module sees it. The app registers its implementation with
 * @AutoService; UserServiceFacade passes every call on to it.
 */
interface UserInfoSource {

    fun getUserId(): String

    fun getUserName(): String

    fun getSex(): String

    fun getAvatar(): String

    /**
     * The user's address (city).
     */
    fun getNickname(): String

    /**
     * The app id of the live (RTC) service.
     */
    fun getLocation(): String

    /**
     * The user's live grade.
     */
    fun getLevel(): Int

    fun isRealNameVerified(): Boolean

    fun isRealPersonVerified(): Boolean

    /**
     * Whether the user is a man; men need no real-person check to chat in a live room.
     */
    fun isAnchor(): Boolean

    /**
     * Stores the call time the user can still afford.
     */
    fun setCommunication(userCommunication: JsonObject)

    /**
     * Opens the certification center.
     */
    fun openProfile(context: Context)
}
