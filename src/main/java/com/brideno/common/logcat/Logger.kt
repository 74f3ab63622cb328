package com.brideno.common.logcat

import android.util.Log
import app.logging.LogHook
import app.logging.LogInfo
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object Logger {
    /**
     * 日志等级定义
     */
    enum class LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        WTF
    }

    val hooks by lazy {
        ArrayList<LogHook>()
    }

    private var defaultTag: String = "TAG"
    private var enabled: Boolean = true
    private var stackTraceEnabled: Boolean = true

    /**
     * Omitting tag keeps the current default tag.
     */
    fun configure(enabled: Boolean, tag: String = defaultTag) {
        this.enabled = enabled
        this.defaultTag = tag
    }

    /**
     * Hooks run in insertion order, and the first one that clears the message stops the rest.
     */
    fun addHook(hook: LogHook) {
        hooks.add(hook)
    }

    fun removeHook(hook: LogHook) {
        hooks.remove(hook)
    }

    /**
     * Get or set the enabled state of the logger.
     */
    var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    /**
     * Get or set the default tag used for logging.
     */
    var tag: String
        get() = defaultTag
        set(value) {
            defaultTag = value
        }

    /**
     * Get or set whether to attach the caller stack info (file/line)
     * to log messages. Default is true.
     */
    var isStackTraceEnabled: Boolean
        get() = stackTraceEnabled
        set(value) {
            stackTraceEnabled = value
        }

    /**
     * Log an object with optional tag and message using a specific level and optional throwable e1.
     * e2 is used to extract call-site info (file:line).
     */
    private fun dispatch(
        level: LogLevel = LogLevel.INFO,
        o: Any? = null,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        // A null object drops the entry silently, even if e1 is set. exception() defaults o to ""
        // for this reason.
        if (!enabled || o == null) {
            return
        }

        val originMsg = o.toString()
        val info = LogInfo(level, originMsg, tag, e1, e2)

        // A hook that clears the message consumes the log entry
        for (hook in hooks) {
            hook.handle(info)
            if (info.msg == null) {
                return
            }
        }

        // Printing starts from the original text. A hook that changes the message without clearing
        // it does not change what reaches logcat.
        var message = originMsg
        if (stackTraceEnabled && e2 != null) {
            val throwable = e2.stackTrace
            // Index 1 skips the frame in which e2 was constructed, so the file:line reported is
            // the frame just above that point. The suffix is only added when e2 is non-null, and
            // logJson passes null here so its own suffix isn't repeated.
            val stackTraceElement = throwable.getOrNull(1)
            if (stackTraceElement != null) {
                message += " ...(${stackTraceElement.fileName}:${stackTraceElement.lineNumber})"
            }
        }

        // Long messages are split into fixed-size chunks to stay under the per-entry logcat limit.
        // Length is counted in chars, not bytes. For example, 9000 chars give chunks of 3800, 3800
        // and 1400.
        val maxLogSize = 3800
        val length = message.length
        if (length > maxLogSize) {
            // Holding the lock keeps the chunks of one long message from interleaving with another
            // long message from this logger. Short messages are printed without it.
            synchronized(this) {
                var startIndex = 0
                while (startIndex < length) {
                    val endOfLine = minOf(length, startIndex + maxLogSize)
                    val subLog = message.substring(startIndex, endOfLine)
                    // e1 is passed with every chunk, so its stack trace is printed once per chunk.
                    printToLogcat(level, subLog, tag, e1)

                    startIndex += maxLogSize
                }
            }
        } else {
            printToLogcat(level, message, tag, e1)
        }

    }

    /**
     * Log msg and the call site taken from e1, followed by the object
     * pretty-printed as JSON when it parses as such.
     */
    @JvmStatic
    @JvmOverloads
    fun logJson(
        o: Any?,
        tag: String = defaultTag,
        msg: String = "",
        type: LogLevel = LogLevel.INFO,
        e1: Throwable? = Exception()
    ) {
        if (!enabled || o == null) {
            return
        }
        val str = o.toString()

        val appendMsg = if (stackTraceEnabled && e1 != null) {
            val stackTraceElement = e1.stackTrace.getOrNull(1)
            if (stackTraceElement == null) {
                null
            } else {
                " (${stackTraceElement.fileName}:${stackTraceElement.lineNumber})"
            }
        } else {
            ""
        }

        // Blank input is logged as-is instead of being parsed.
        if (str.isBlank()) {
            dispatch(type, msg + appendMsg + "\n" + str, tag, null, null)
            return
        }

        val json = JSONTokener(str)
        val value = try {
            json.nextValue()
        } catch (e: Exception) {
            "Parse json error"
        }
        val jsonStr = if (value is JSONObject) {
            // Objects and arrays are indented by 2 spaces. Other parsed values, such as numbers or
            // strings, print as plain text.
            value.toString(2)
        } else if (value is JSONArray) {
            value.toString(2)
        } else {
            value.toString()
        }

        dispatch(type, msg + appendMsg + "\n" + jsonStr, tag, null, null)
    }

    /**
     * Log with verbose level using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun verbose(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.VERBOSE, o, tag, e1, e2)
    }

    /**
     * Log a warning using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun warn(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.WARN, o, tag, e1, e2)
    }

    /**
     * Log a wtf (What a Terrible Failure) using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun wtf(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.WTF, o, tag, e1, e2)
    }

    /**
     * Log a debug message using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun debug(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.DEBUG, o, tag, e1, e2)
    }

    /**
     * Log an error message using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun error(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.ERROR, o, tag, e1, e2)
    }

    /**
     * Log a throwable at error level, with o as the message.
     */
    @JvmStatic
    @JvmOverloads
    fun exception(
        e1: Throwable?,
        tag: String = defaultTag,
        e2: Throwable? = Exception(),
        o: Any? = ""
    ) {
        dispatch(LogLevel.ERROR, o, tag, e1, e2)
    }

    /**
     * Log an info message using the given or default tag.
     */
    @JvmStatic
    @JvmOverloads
    fun info(
        o: Any?,
        tag: String = defaultTag,
        e1: Throwable? = null,
        e2: Throwable? = Exception()
    ) {
        dispatch(LogLevel.INFO, o, tag, e1, e2)
    }

    /**
     * 实际的 logcat 打印
     */
    private fun printToLogcat(level: LogLevel, msg: String, tag: String, tr: Throwable?) {
        // Every line, including each chunk of a split message, is prefixed with the calling
        // thread's name.
        val app = "thread->${Thread.currentThread().name}: $msg"
        when (level) {
            LogLevel.VERBOSE -> Log.v(tag, app, tr)
            LogLevel.DEBUG -> Log.d(tag, app, tr)
            LogLevel.INFO -> Log.i(tag, app, tr)
            LogLevel.WARN -> Log.w(tag, app, tr)
            LogLevel.ERROR -> Log.e(tag, app, tr)
            LogLevel.WTF -> Log.wtf(tag, app, tr)
        }
    }
}
