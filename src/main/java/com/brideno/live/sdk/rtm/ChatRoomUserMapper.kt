/*
 * Converts between a user profile and the key/value maps that the chat room carries: maps are
 * written on enter and read back from members and message senders. toExtensionMap and
 * toNotifyExtensionMap build the outgoing maps under the shared key constants. fromMember and
 * fromMessage both go through toUserInfo, which turns each value back into text and rebuilds a
 * GuestUserInfo.
 */
package com.brideno.live.sdk.rtm

import android.text.TextUtils
import model.UserInfo2
import app.user.GuestUserInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import java.util.HashMap

object ChatRoomUserMapper {
    const val KEY_USER_NAME = "userName"
    const val KEY_USER_ID = "userId"
    const val KEY_USER_AVATAR = "userAvatar"
    const val KEY_USER_LEVEL = "userLevel"
    const val KEY_USER_SEX = "userSex"
    const val KEY_USER_CITY = "userCity"
    /**
     * Each value is read with toString, so a missing key yields the text "null" instead of
     * throwing.
     */
    private fun toUserInfo(map: Map<String, Any>, isMute: Boolean): GuestUserInfo {
        val userId = map[KEY_USER_ID].toString()
        val userName = map[KEY_USER_NAME].toString()
        val userAvatar = map[KEY_USER_AVATAR].toString()
        val levelstr = map[KEY_USER_LEVEL].toString()
        // Level falls back to 1 unless the text is non-empty and all digits; for example "12"
        // gives 12, while "null" or "3a" give 1.
        val userLevel = if (!TextUtils.isEmpty(levelstr) && TextUtils.isDigitsOnly(levelstr)) {
            levelstr.toInt()
        } else {
            1
        }
        val usersex = map[KEY_USER_SEX].toString()
        val userCity = map[KEY_USER_CITY].toString()
        return GuestUserInfo(
            userCity,
            userLevel,
            usersex,
            userId,
            userAvatar,
            userName,
            isMuted = isMute
        )
    }

    fun toExtensionMap(userInfo: UserInfo2): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map[KEY_USER_NAME] = userInfo.userName
        map[KEY_USER_ID] = userInfo.userId
        map[KEY_USER_AVATAR] = userInfo.avatar
        // The grade is stored under the level key, which toUserInfo parses back into a number.
        map[KEY_USER_LEVEL] = userInfo.grade
        map[KEY_USER_SEX] = userInfo.sex
        map[KEY_USER_CITY] = userInfo.city
        return map
    }

    /**
     * Holds only name, id, avatar and level, leaving out sex and city.
     */
    fun toNotifyExtensionMap(userInfo: UserInfo2): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map[KEY_USER_NAME] = userInfo.userName
        map[KEY_USER_ID] = userInfo.userId
        map[KEY_USER_AVATAR] = userInfo.avatar
        map[KEY_USER_LEVEL] = userInfo.grade
        return map
    }

    fun fromMember(member: ChatRoomMember): UserInfo2 {
        // Uses the member's own mute flag, whereas fromMessage always passes false.
        return toUserInfo(member.extension, member.isMuted)
    }

    fun fromMessage(message: ChatRoomMessage): UserInfo2 {
        return toUserInfo(message.chatRoomMessageExtension.senderExtension, false)
    }
}
