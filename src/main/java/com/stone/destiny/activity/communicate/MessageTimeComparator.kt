/*
 * Orders IM messages by their time field, oldest first in an ascending sort.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.msg.model.IMMessage

class MessageTimeComparator : Comparator<IMMessage> {
    override fun compare(im1: IMMessage, im2: IMMessage): Int =
        java.lang.Long.compare(im1.time, im2.time)
}
