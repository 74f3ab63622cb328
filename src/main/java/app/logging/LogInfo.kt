/*
 * Mutable record of one log entry with level, message, tag and optional throwables.
 */
package app.logging

import com.brideno.common.logcat.Logger

data class LogInfo(var type: Logger.LogLevel, var msg: String?, var tag: String, var tr: Throwable?, var occurred: Throwable? = null)
