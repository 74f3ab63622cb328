/*
 * Mutable record of one stored user phrase; its flags and statuses are plain Ints, and
 * voiceDuration is kept as text rather than a number.
 */
package com.stone.destiny.network

import java.io.Serializable

data class UserPhraseInfo(
    var id: Int,
    var userId: String,
    var defaultWords: String,
    var defaultType: String,
    var useFlag: Int,
    var checkStatus: Int,
    var isMachineAudit: Int,
    var voiceDuration: String
): Serializable
