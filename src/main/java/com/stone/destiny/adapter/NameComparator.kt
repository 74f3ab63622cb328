/*
 * Orders users by name in natural string order. compareValues sorts a null name first.
 */
package com.stone.destiny.adapter

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

object NameComparator : Comparator<NimUserInfo> {
    override fun compare(o1: NimUserInfo, o2: NimUserInfo): Int {
        return compareValues(o1.name, o2.name)
    }
}
