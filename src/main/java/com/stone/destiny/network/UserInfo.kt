/*
 * Holds one user's profile, prices, privacy switches and per-user remark and stealth lookups as a
 * single value object that can be passed through Java serialization. Whoever builds it fills every
 * field, and nothing here checks or derives any value.
 */
package com.stone.destiny.network

import java.io.Serializable
import com.google.gson.JsonObject

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor field, including
 * the mutable lists and maps, so changing a collection in place changes equality and hash results.
 * Only tagList and videoInfo may be null. The last four parameters have defaults, so callers may
 * leave them out. squareFlag and currGrade are val, so they cannot be reassigned, though copy can
 * give them new values. Java serialization fails at runtime if any field holds an object whose
 * type does not support it.
 */
data class UserInfo(
        var id                  : String,
        var deflation           : String,
        var userName            : String,
        var sex                 : String,
        var age                 : Int,
        var phone               : String,
        var weChat              : String,
        var isReal              : Int,
        var isBody              : Int,
        var wordPrice           : Int,
        var voicePrice          : Int,
        var videoPrice          : Int,
        var shareProfit         : Int,
        var inviteCode          : String,
        var address             : String,
        var lvl                 : Int,
        var qiyPictureList      : ArrayList<UserPictureInfo>,
        var height              : Float,
        var weight              : Float,
        var income              : String,               // 收入
        var emotionalState      : String,               // 情感状态
        var sealType            : String,               // 封印类型
        var sealStatus          : String,               // 封印状态
        var voiceFlag           : Int,                  // 开启语音的开关
        var videoFlag           : Int,                  // 开启视频的开关
        var fateMatchFlag       : Int,                  // 开启缘分匹配的开关
        var anonymousBroadFlag  : Int,                  // 开启匿名播报的开关
        var anonymousGiftFlag   : Int,                  // 开启匿名送礼的开关
        var hiddenAddressFlag   : Int,                  // 开启隐藏地址的开关
        var realName            : String,     // 真实姓名
        var idCard              : String,      // 身份证号
        var tagList             : ArrayList<String>?, // 用户标签
        var firstSetPassword    : Boolean,     // 是否是第一次登录设置密码
        var toUserRemarkList    : ArrayList<JsonObject>,     // 我对他人的备注名
        var prohibitionFlag     : Boolean,
        var userIdStealthList   : ArrayList<Int>,     // 我隐身的用户ID列表
        var toUserIdStealthList : ArrayList<Int>,
        var isAvatarOk          : Int,                 // 头像是否过审
        var avatarUrl           : String,             // 默认头像Url
        var videoInfo           : UserPictureInfo?,
        var remarkMap           : HashMap<String,String>, // 我给别人的备注名
        var myStealthMap        : HashMap<Int,Boolean>, // 我隐身别人
        var stealthMeMap        : HashMap<Int,Boolean>,  // 别人隐身我
        val squareFlag          : Boolean = true,  // 广场的开关
        var squarePopupFlag     : Boolean = false,
        val currGrade           : Int = 0,          // 等级
        var liveGradeFlag       : Int = 0

) : Serializable
