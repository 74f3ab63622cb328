/*
 * Holds the SquarePushBean entries grouped under one month-day bucket, with an id and a display
 * label.
 */
package com.stone.destiny.moments.mvp.api.model.group

import com.stone.destiny.moments.mvp.api.model.SquarePushBean

class CommentItemMonthDay {
    var id = ""
    var showName = "2月4"
    var commentDataList: MutableList<SquarePushBean> = mutableListOf()
}
