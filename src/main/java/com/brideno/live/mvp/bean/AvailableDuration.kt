/*
 * Holds Int availability values, each with CUserId and PUserId fields, for the match, video, voice
 * and word kinds.
 */
package com.brideno.live.mvp.bean

/**
 * Only videoAvailable and voiceAvailable are var, so they can change after construction.
 */
data class AvailableDuration(
    val matchAvailable: Int,
    val matchCUserId: Int,
    val matchPUserId: Int,
    var videoAvailable: Int,
    val videoCUserId: Int,
    val videoFlag: Int,
    val videoPUserId: Int,
    var voiceAvailable: Int,

    val voiceCUserId: Int,
    val voiceFlag: Int,
    val voicePUserId: Int,
    val wordAvailable: Int,
    val wordCUserId: Int,
    val wordFlag: Int,
    val wordPUserId: Int
)
