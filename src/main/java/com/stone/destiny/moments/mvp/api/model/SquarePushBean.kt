/*
 * Carries one square post from the API, with mutable like and regard fields, and derives two
 * display values on each read: grid items with any video first, and a hashtag line from labels and
 * location.
 */
package com.stone.destiny.moments.mvp.api.model

import android.text.TextUtils

data class SquarePushBean(
    val checkStatus: Int,
    var likeCount: Int,
    var likeFlag: Boolean,
    val likeUserHeadUrlList: List<LikeUserBean> = listOf(),
    val locationName: String = "",
    val pictureFileUrlList: List<String> = listOf(),
    val pushId: Int,
    val pushLabel: String = "",
    val pushText: String = "",
    val pushTime: String = "",
    var regardFlag: Boolean,
    val selfFlag: Boolean,
    val sex: String = "",
    val userId: Int,
    val userLogo: String = "",
    val userName: String = "",
    val videoFileUrl: String = "",
    val videoThumbnailUrl: String = "",
    val customerServiceFlag: Boolean
) {
    // Pictures are type 1; a video, if present, is put first as type 2 using its thumbnail
    val imageUrls: List<NiceGridItem> get() = pictureFileUrlList.map {
        NiceGridItem(it, 1, this)
    }.toMutableList().apply {

        if (!TextUtils.isEmpty(videoFileUrl)) {
            // Index 0 puts the video before the pictures, so two pictures plus a video give
            // thumbnail, picture, picture.
            add(0, NiceGridItem(videoThumbnailUrl, 2, this@SquarePushBean))
        }
    }

    val pushLabelText: String get() {
        var result = ""
        if (!TextUtils.isEmpty(pushLabel)) {
            // Labels "a,b" become "#a #b ", and the trailing space separates them from the
            // location tag.
            result += pushLabel.split(",").joinToString("") { content -> "#$content " }
        }
        if (!TextUtils.isEmpty(locationName)) {
            result += "#$locationName"
        }
        return result
    }
}
