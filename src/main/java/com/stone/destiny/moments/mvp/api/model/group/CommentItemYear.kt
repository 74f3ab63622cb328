/*
 * Holds one year bucket: an id, a display label and its month-day groups.
 */
package com.stone.destiny.moments.mvp.api.model.group

class CommentItemYear(
    var id: String = "",
    var showName: String = "",
    var monthDayList: MutableList<CommentItemMonthDay> = mutableListOf()
)
