/*
 * Holds one notice entry and builds its display title based on whether messageTitle matches the
 * fixed like or follow text.
 */
package com.stone.destiny.moments.mvp.api.model

data class NoticeItem(
    val pushId: String?,
    val userId: String?,
    val userLogo: String?,
    val userName: String?,
    val messageTitle: String?,
    val gmtCreate: String?,
    var regardFlag: Boolean,
    val readFlag: Int
) {
    fun getTitle(): String {
        // Matching titles get userName prefixed, and other titles show messageTitle alone; a null
        // value renders as "null".
        return if (isTypeLike()) {
            "${userName}${messageTitle}"
        } else if (isTypeRegard()) {
            "${userName}${messageTitle}"
        } else {
            "${messageTitle}"
        }
    }

    fun isTypeLike(): Boolean {
        return "赞了我" == messageTitle
    }

    fun isTypeRegard(): Boolean {
        return messageTitle == "关注了我"
    }
}
