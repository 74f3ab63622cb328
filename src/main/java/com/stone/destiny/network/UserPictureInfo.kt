/*
 * Holds one user picture record with its audit and usage flags, and implements Serializable so
 * instances can go through Java serialization.
 */
package com.stone.destiny.network

import java.io.Serializable

/**
 * Only videoThumbnailUrl has a default, so callers must pass the other eight fields, and data
 * class equality compares all nine properties.
 */
data class UserPictureInfo(
    var id: Int,                  // 记录流水号
    var userId: String,           // 用户ID
    var addressUrl: String,       // 图片地址
    var fileType: String,         // 文件类型
    var isFirst: Int,             // 是否第一张
    var useFlag: Int,             // 使用标志
    var isMachineAudit: Int,      // 是否机器审核
    var checkStatus: Int,         // 审核状态
    var videoThumbnailUrl: String = ""
) : Serializable
