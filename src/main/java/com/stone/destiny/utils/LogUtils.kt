/*
 * LogUtils sends tagged messages to logcat in debug builds only, split into pieces of at most 3072
 * characters, and records warnings and errors with BuglyLog in every build. It also appends
 * timestamped lines to an app log file on a background thread. writeLogFile and writeErrorLog
 * write report blocks to an external document file: a user and device header, the given message,
 * then the internal app log accumulated by writeLogInBackground(isInternal = true), which they
 * delete once the block is written. Background writes lock on the LogUtils object; the two report
 * writers do not take that lock.
 */
package com.stone.destiny.utils

import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import com.stone.destiny.BuildConfig
import com.stone.destiny.DestinyApplication
import com.tencent.bugly.crashreport.BuglyLog
import app.support.PreferencesStore
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * A singleton object; its own monitor is the lock that writeLogInBackground synchronizes on.
 */
object LogUtils {

    private const val DEFAULT_TAG = "TAG"

    /**
     * logInChunks splits longer messages into pieces of this many characters before each Log call.
     */
    private const val MAX_SEGMENT_SIZE = 3072

    /**
     * 日志文件名定义
     */
    const val ERROR_LOG_FILE_NAME: String = "ErrorLog.txt"
    const val THROW_LOG_FILE_NAME = "ThrowLog.txt"
    const val APP_LOG_FILE_NAME = "AppLog.txt"
    const val CALL_LOG_FILE_NAME = "CallLog.txt"

    /**
     * Both files are resolved once, when the object is first initialized, and writeLogInBackground
     * picks one of them by its isInternal flag.
     */
    private val internalAppLogFile = FileUtils.getInternalFile(APP_LOG_FILE_NAME)
    private val externalAppLogFile = FileUtils.getExternalDocumentFile(APP_LOG_FILE_NAME)


    @JvmStatic
    fun info(msg: String) {
        info(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        // Empty messages are dropped before any output, so nothing reaches logcat or Bugly.
        if (msg.isEmpty()) {
            return
        }
        // Release builds skip logcat entirely.
        if (BuildConfig.DEBUG) {
            logInChunks(msg, InfoLogAction(tag))
        }
    }

    @JvmStatic
    fun warn(msg: String) {
        warn(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (msg.isEmpty()) {
            return
        }
        if (BuildConfig.DEBUG) {
            logInChunks(msg, WarnLogAction(tag))
        }
        // The Bugly record is made whatever the build type, unlike the logcat output above, and
        // the message is passed whole, without chunking.
        BuglyLog.w(tag, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        error(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (msg.isEmpty()) {
            return
        }
        if (BuildConfig.DEBUG) {
            logInChunks(msg, ErrorLogAction(tag))
        }
        BuglyLog.e(tag, msg)
    }

    @JvmStatic
    fun verbose(msg: String) {
        verbose(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        if (msg.isEmpty()) {
            return
        }
        if (BuildConfig.DEBUG) {
            logInChunks(msg, VerboseLogAction(tag))
        }
    }

    @JvmStatic
    fun debug(msg: String) {
        debug(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (msg.isEmpty()) {
            return
        }
        if (BuildConfig.DEBUG) {
            logInChunks(msg, DebugLogAction(tag))
        }
    }


    /**
     * Logs long text in chunks of at most MAX_SEGMENT_SIZE characters.
     */
    private fun logInChunks(longString: String, logger: (String) -> Unit) {
        // Recursive split, for example 7000 characters: logs 0..3071, recurses on 3928 characters,
        // logs 3072 of them, then logs the last 856 as the base case.
        if (longString.length <= MAX_SEGMENT_SIZE) {
            logger(longString)
        } else if (longString != "") {
            logger(longString.substring(0, MAX_SEGMENT_SIZE))
            logInChunks(longString.substring(MAX_SEGMENT_SIZE), logger)
        }
    }

    /**
     * Each action class binds a tag to one Log level as a (String) -> Unit, so logInChunks stays
     * level-agnostic.
     */
    private class VerboseLogAction(private val tag: String) : (String) -> Unit {
        override fun invoke(text: String) {
            Log.v(tag, text)
        }
    }

    private class DebugLogAction(private val tag: String) : (String) -> Unit {
        override fun invoke(text: String) {
            Log.d(tag, text)
        }
    }

    private class InfoLogAction(private val tag: String) : (String) -> Unit {
        override fun invoke(text: String) {
            Log.i(tag, text)
        }
    }

    private class WarnLogAction(private val tag: String) : (String) -> Unit {
        override fun invoke(text: String) {
            Log.w(tag, text)
        }
    }

    private class ErrorLogAction(private val tag: String) : (String) -> Unit {
        override fun invoke(text: String) {
            Log.e(tag, text)
        }
    }


    /**
     * 将常规信息、异常信息和操作日志写入指定的日志文件
     * */
    @JvmStatic
    fun writeLogFile(fileName: String, msg: String) {
        // Resolved before the try block, so an exception thrown while resolving the file reaches
        // the caller instead of the catch clauses below.
        val externalFile = FileUtils.getExternalDocumentFile(fileName)
        var raf: RandomAccessFile? = null
        try {
            val internalFile = FileUtils.getInternalFile(APP_LOG_FILE_NAME)
            if (!externalFile.exists()) {
                externalFile.createNewFile()
            }
            // Mode "rw" opens without truncating, and the seek to the current length makes every
            // write below an append after earlier reports.
            raf = RandomAccessFile(externalFile, "rw")
            // 移动文件记录指针到文件结尾
            raf.seek(externalFile.length())

            /* 输出错误信息 */
            raf.write("###############${'\n'}".toByteArray())
            // Chinese headings and the message body are encoded as GBK, while separators and key =
            // value lines use Kotlin's default UTF-8 toByteArray.
            raf.write("常规信息：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write(
                "date = ${DateUtils2.formatTime(time = System.currentTimeMillis())}${'\n'}".toByteArray()
            )
            // When no user info is available, the literal text "null" is written as the id.
            val userId = UserManager.getUserInfoOrLoad()?.id ?: "null"
            raf.write("user_id = ${userId}${'\n'}".toByteArray())
            raf.write("channel = ${DestinyApplication.channelName}${'\n'}".toByteArray())
            raf.write("curr_version = ${DestinyApplication.versionName}${'\n'}".toByteArray())
            raf.write("###############${'\n'}".toByteArray())
            raf.write("device = ${Build.MODEL}${'\n'}".toByteArray())
            raf.write("android_api = ${Build.VERSION.SDK_INT}${'\n'}".toByteArray())
            raf.write("equipment_id = ${DateUtils2.getEquipmentId()}${'\n'}".toByteArray())
            raf.write(
                "android_id = ${
                    Settings.System.getString(
                        DestinyApplication.getInstance().contentResolver,
                        Settings.System.ANDROID_ID
                    )
                }${'\n'}".toByteArray()
            )
            raf.write("android_oaid = ${PreferencesStore.getString2("OAID")}${'\n'}".toByteArray())
            raf.write("android_imei = ${DateUtils2.getImei()}${'\n'}".toByteArray())
            raf.write("###############${'\n'}".toByteArray())
            raf.write("异常信息：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write(msg.toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write("操作日志：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            // Copies the entire internal app log, filled by writeLogInBackground(isInternal =
            // true), into the operation-log section of this report.
            val readText = internalFile.readBytes()
            raf.write(readText)
            /* 最后写入分隔行 */
            raf.write("###############${'\n'}".toByteArray())
            raf.write("# ${'\n'}".toByteArray())
            raf.write("# ${'\n'}".toByteArray())
            raf.write("# ${'\n'}".toByteArray())
            raf.write("# ${'\n'}".toByteArray())
            raf.write("# ${'\n'}".toByteArray())

            // Closed before the delete so the report is complete on disk; delete runs only if
            // every write succeeded, since any exception skips it and keeps the internal log.
            raf.close()
            internalFile.delete()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } finally {
            // Second close in finally covers the exception paths; closing an already closed
            // RandomAccessFile has no effect.
            try { raf?.close() } catch (e: IOException) { e.printStackTrace() }
        }
    }

    /**
     * 报错日志写在文档目录
     * */
    @JvmStatic
    fun writeErrorLog(msg: String) {
        var raf: RandomAccessFile? = null
        try {
            // Always writes to the fixed ERROR_LOG_FILE_NAME document file, unlike writeLogFile,
            // which takes the name from its caller.
            val externalFile = FileUtils.getExternalDocumentFile(ERROR_LOG_FILE_NAME)
            val internalFile = FileUtils.getInternalFile(APP_LOG_FILE_NAME)
            // createNewFile returns false and leaves the file untouched when it already exists, so
            // the unconditional call keeps earlier reports.
            externalFile.createNewFile()
            raf = RandomAccessFile(externalFile, "rw")
            // 移动文件记录指针到文件结尾
            raf.seek(externalFile.length())

            /* 输出错误信息 */
            raf.write("###############${'\n'}".toByteArray())
            raf.write("常规信息：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write(
                "date = ${DateUtils2.formatTime(time = System.currentTimeMillis())}${'\n'}".toByteArray()
            )
            val userId = UserManager.getUserInfoOrLoad()?.id ?: "null"
            raf.write("user_id = ${userId}${'\n'}".toByteArray())
            raf.write("channel = ${DestinyApplication.channelName}${'\n'}".toByteArray())
            raf.write("curr_version = ${DestinyApplication.versionName}${'\n'}".toByteArray())
            raf.write("###############${'\n'}".toByteArray())
            raf.write("device = ${Build.MODEL}${'\n'}".toByteArray())
            raf.write("android_api = ${Build.VERSION.SDK_INT}${'\n'}".toByteArray())
            raf.write("equipment_id = ${DateUtils2.getEquipmentId()}${'\n'}".toByteArray())
            raf.write(
                "android_id = ${
                    Settings.System.getString(
                        DestinyApplication.getInstance().contentResolver,
                        Settings.System.ANDROID_ID
                    )
                }${'\n'}".toByteArray()
            )
            raf.write("android_oaid = ${PreferencesStore.getString2("OAID")}${'\n'}".toByteArray())
            raf.write("android_imei = ${DateUtils2.getImei()}${'\n'}".toByteArray())
            raf.write("###############${'\n'}".toByteArray())
            // Same layout as writeLogFile, except this heading and the shorter trailer: one
            // separator line, with no run of "#" lines.
            raf.write("奔溃日志：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write(msg.toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            raf.write("操作日志：${'\n'}".toByteArray(charset("GBK")))
            raf.write("###############${'\n'}".toByteArray())
            val readText = internalFile.readBytes()
            raf.write(readText)
            /* 最后写入分隔行 */
            raf.write("###############${'\n'}".toByteArray())

            raf.close()
            // As in writeLogFile, the internal app log is removed only after the whole block was
            // written, so the next report starts with a fresh operation log.
            internalFile.delete()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } finally {
            try { raf?.close() } catch (e: IOException) { e.printStackTrace() }
        }
    }

    /**
     * 在后台线程中将一行日志追加到日志文件
     * */
    @JvmStatic
    fun writeLogInBackground(msg: String, isInternal: Boolean): Thread {
        // The thread starts immediately and is returned so callers can join it; locking on
        // LogUtils serializes concurrent writers so each seek-then-write pair completes before
        // another begins.
        return thread { synchronized(LogUtils) {
            // With isInternal = true the line goes to the file that the report writers later copy
            // and delete; otherwise it goes to the external AppLog file, which nothing here
            // clears.
            val file = if (isInternal) internalAppLogFile else externalAppLogFile
            try {
                if (!file.exists()) {
                    file.createNewFile()
                }
                val raf = RandomAccessFile(file, "rw")
                // 移动文件记录指针到文件结尾
                raf.seek(file.length())
                // Line format: millisecond timestamp, " / ", JVM thread id, "-", Linux thread id,
                // " : ", message, a space and a newline; the ids belong to this background thread,
                // not to the caller.
                val currLog =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.CHINA
                    )
                        .format(
                            Date(System.currentTimeMillis())
                        ) + " / ${Thread.currentThread().id}-${Process.myTid()} : $msg \n" else SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.CHINA
                    )
                        .format(
                            Date(System.currentTimeMillis())
                        ) + " / ${Thread.currentThread().id}-${Process.myTid()} : $msg \n"
                // Encoded as GBK, matching the report writers, which copy these bytes into their
                // reports unchanged.
                raf.write(currLog.toByteArray(charset("GBK")))
                raf.close()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        } }
    }
}
