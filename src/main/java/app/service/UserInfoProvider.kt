/*
 * Supplies the current user's details to UserInfoSource callers by reading UserManager's user
 * info, loading it if needed, and mapping its fields to strings, flags and numbers. It is
 * registered with AutoService. Each getter calls getUserInfoOrLoad again, so nothing is cached
 * here. When the info is null, the string getters return the text "null" through Kotlin's nullable
 * toString, and every Boolean check returns false.
 */
package app.service

import android.content.Context
import router.UserInfoSource
import com.google.auto.service.AutoService
import com.google.gson.JsonObject
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.utils.UserManager

/**
 * UserInfoSource 的应用层实现，由 AutoService 自动注册
 */
@AutoService(UserInfoSource::class)
class UserInfoProvider : UserInfoSource {
    /** 读取用户名 */
    override fun getUserName(): String {
        return UserManager.getUserInfoOrLoad()?.userName.toString()
    }

    /** 读取用户Id */
    override fun getUserId(): String {
        return UserManager.getUserInfoOrLoad()?.id.toString()
    }

    /** 是否已实名认证 */
    override fun isRealNameVerified(): Boolean {
        return UserManager.getUserInfoOrLoad()?.isReal == 1
    }

    /** 是否已身体认证 */
    override fun isRealPersonVerified(): Boolean {
        return UserManager.getUserInfoOrLoad()?.isBody  == 1
    }

    // 读取用户的性别，"M"（忽略大小写）表示男性
    override fun isAnchor(): Boolean {
        return UserManager.getUserInfoOrLoad()?.sex.toString().equals("M", true)
    }
    override fun getSex(): String {
        return UserManager.getUserInfoOrLoad()?.sex.toString()
    }
    override fun getAvatar(): String {
        return UserManager.getUserInfoOrLoad()?.avatarUrl.toString()
    }
    override fun getNickname(): String {
        // Reads the address field of the user info.
        return UserManager.getUserInfoOrLoad()?.address.toString()
    }

    override fun getLevel(): Int {
        // 直播等级标记为0时，返回1
        if (UserManager.getUserInfoOrLoad()?.liveGradeFlag == 0) {
            return 1
        }

        // 当前用户等级
        return UserManager.getUserInfoOrLoad()?.currGrade ?: 0
    }

    override fun openProfile(context: Context) {
        CertifyCenterActivity.start(context)
    }

    /** 更新用户通讯信息 */
    override fun setCommunication(userCommunication: JsonObject) {
        UserManager.updateCommunicationFromJson(userCommunication)
    }

    override fun getLocation(): String = "YOUR_APP_ID"
}
