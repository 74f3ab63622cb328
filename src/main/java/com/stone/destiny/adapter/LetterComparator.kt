/*
 * Orders users by the first letter TextFormatter derives from their names. Users with the same
 * letter compare equal, so a stable sort keeps their earlier order.
 */
package com.stone.destiny.adapter

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.utils.TextFormatter

object LetterComparator : Comparator<NimUserInfo> {
    override fun compare(o1: NimUserInfo, o2: NimUserInfo): Int {
        val letter1 = TextFormatter.getFirstLetter(o1.name)
        val letter2 = TextFormatter.getFirstLetter(o2.name)
        return compareValues(letter1, letter2)
    }
}
