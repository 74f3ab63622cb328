/*
 * Mutable, serializable per-channel state for word, voice, video and match; every property
 * defaults to zero, so it can be created with no arguments.
 */
package com.stone.destiny.network

import java.io.Serializable

data class UserAvailableCommunication(
    var voiceCUserId: Int = 0,
    var voicePUserId: Int = 0,
    var videoCUserId: Int = 0,
    var videoPUserId: Int = 0,
    var wordAvailable: Long = 0,
    var voiceAvailable: Long = 0,
    var videoAvailable: Long = 0,
    var matchAvailable: Long = 0,
    var wordFlag: Int = 0,
    var voiceFlag: Int = 0,
    var videoFlag: Int = 0
): Serializable
