/*
 * Holds one snapshot of live task progress: counters such as todaySumDuration, thisWeekDays and
 * thisWeekLiveAmt, the matching Config values, and ReceiveFlag/WhetherReceiveFlag Booleans for
 * today, yesterday, this week and last week.
 */
package com.brideno.live.mvp.bean

/**
 * Only some flags are var, so those can be changed on an existing instance while the rest stay
 * fixed. Equality and copy() still cover every field.
 */
data class LiveTaskDTO(
    val currTimeConfig: Int,
    var lastWeekAmtReceiveFlag: Boolean,
    val lastWeekAmtWhetherReceiveFlag: Boolean,
    var lastWeekReceiveFlag: Boolean,
    val lastWeekWhetherReceiveFlag: Boolean,
    val seriesTimeConfig: Int,
    val sumDurationConfig: Int,
    val thisWeekAmtConfig: Int,
    var thisWeekAmtReceiveFlag: Boolean,
    var thisWeekAmtWhetherReceiveFlag: Boolean,
    val thisWeekDays: Int,
    val thisWeekDaysConfig: Int,
    val thisWeekLiveAmt: Int,
    var thisWeekReceiveFlag: Boolean,
    var thisWeekWhetherReceiveFlag: Boolean,
    var todayReceiveFlag: Boolean,
    val todaySixtyMinutes: Boolean,
    val todaySumDuration: Int,
    val todayTenMinutes: Boolean,
    var todayWhetherReceiveFlag: Boolean,
    var yesterdayReceiveFlag: Boolean,
    val yesterdayWhetherReceiveFlag: Boolean,
    val todayGoldAmtConfig:Int,
    val thisWeekDaysGoldAmtConfig:Int,
    val thisWeekLiveGoldAmtConfig:Int

)
