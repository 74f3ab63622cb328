/*
 * Groups live statistics by period (current, today, yesterday, this week and last week), plus a
 * debut time string.
 */
package com.brideno.live.mvp.bean

/**
 * Amount fields are Strings and time fields are Longs; thisWeekLiveTwoCount is an Int while
 * lastWeekLiveTwoCount is a Long.
 */
data class LiveDataDTO(
    val currLiveAmt: String,
    val currLiveTime: Long,
    val debutTime: String,
    val lastWeekLiveAmt: String,
    val lastWeekLiveTime: Long,
    val lastWeekWheatTime: Long,
    val lastWeekLiveTwoCount: Long,
    val thisWeekLiveTwoCount: Int,
    val thisWeekLiveAmt: String,
    val thisWeekLiveTime: Long,
    val thisWeekWheatTime: Long,
    val todayLiveAmt: String,
    val todayLiveTime: Long,
    val todayWheatTime: Long,
    val yesterdayLiveAmt: String,
    val yesterdayLiveTime: Long,
    val yesterdayWheatTime: Long
)
