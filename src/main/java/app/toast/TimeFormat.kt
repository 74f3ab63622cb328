/*
 * Formats and parses dates and times with SimpleDateFormat, built fresh on each call with the
 * default time zone and locale. Millisecond values go out through formatMillis or formatLocalTime,
 * and parse helpers turn strings into millis or Date objects. Display helpers such as
 * formatFriendlyDate, formatRelativeTime and formatChatTime pick a pattern by first comparing
 * years with isSameYear and then checking DateUtils.isToday. Parse failures differ by method: some
 * return null or a fallback, while parseDateTimeToMillis, parseToMillis and convertDateFormat let
 * ParseException reach the caller.
 */
package app.toast

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object TimeFormat {

    const val DATE_TIME_PATTERN: String = "yyyy-MM-dd HH:mm:ss"

    const val DATE_TIME_MILLIS_PATTERN: String = "yyyy-MM-dd HH:mm:ss.SSS"

    const val DATE_PATTERN: String = "yyyy-MM-dd"

    const val DOT_DATE_PATTERN: String = "yyyy.MM.dd"

    const val YEAR_PATTERN: String = "yyyy"

    const val YEAR_MONTH_PATTERN: String = "yyyy-MM"

    const val MINUTE_PATTERN: String = "yyyy-MM-dd HH:mm"

    const val MONTH_DAY_PATTERN: String = "MM/dd"

    const val CHINESE_MONTH_DAY_PATTERN: String = "MM月dd日"

    const val CHINESE_MONTH_DAY_ALT_PATTERN: String = "MM月dd日"

    const val TIME_PATTERN: String = "HH:mm:ss"

    const val MINUTE_SECOND_PATTERN: String = "mm:ss"

    const val HOUR_MINUTE_PATTERN: String = "HH:mm"

    const val WEEKDAY_FULL_PATTERN: String = "EEEE"

    const val WEEKDAY_SHORT_PATTERN: String = "E"

    const val AM_MARKER: String = "AM"

    const val PM_MARKER: String = "PM"

    /**
     * Both the given time and now pass through formatLocalTime, so both are shifted by the same
     * raw zone offset before their years are compared.
     */
    private fun isSameYear(timeMillis: Long): Boolean {
        val year = formatLocalTime(timeMillis, "yyyy")
        val currentYear = formatLocalTime(System.currentTimeMillis(), "yyyy")
        return TextUtils.equals(year, currentYear)
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun parseDateTimeToMillis(dateTime: String): Long {
        // Empty input returns 0 rather than throwing. Text that does not parse with
        // DATE_TIME_PATTERN throws ParseException to the caller.
        if (TextUtils.isEmpty(dateTime)) {
            return 0
        }
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat(DATE_TIME_PATTERN).parse(dateTime)
        return calendar.timeInMillis
    }

    /**
     * Other years show the full date, today shows hour and minute, and any other day this year
     * shows the MM月dd日 form.
     */
    fun formatFriendlyDate(timeMillis: Long): String? {
        return when {
            !isSameYear(timeMillis) -> formatMillis(timeMillis, DATE_PATTERN)
            DateUtils.isToday(timeMillis) -> {
                val now = System.currentTimeMillis()
                formatMillis(timeMillis, HOUR_MINUTE_PATTERN)
            }

            else -> {
                formatMillis(timeMillis, CHINESE_MONTH_DAY_PATTERN)
            }
        }
    }

    /**
     * A pattern SimpleDateFormat rejects is logged and yields an empty string rather than null.
     */
    fun formatNow(format: String): String {
        var formatted: String? = null
        return try {
            val sdf = SimpleDateFormat(format)
            sdf.format(GregorianCalendar().time)
        } catch (e: Exception) {
            e.printStackTrace()
            formatted
        } ?: ""
    }

    /**
     * Returns null, after logging, when the text cannot be parsed with the given pattern.
     */
    @SuppressLint("SimpleDateFormat")
    fun parseDate(strDate: String, format: String): Date? {
        val sdf = SimpleDateFormat(format)
        return try {
            sdf.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            var result: Date? = null
            result
        }
    }

    /**
     * With the default pattern only a time of day is parsed, and the date part falls back to the
     * epoch day in the local zone. For example, "01:00:00" in a UTC+8 zone gives 3600000 minus 8
     * hours, that is -25200000.
     */
    @SuppressLint("SimpleDateFormat")
    fun parseToMillis(timeStr: String?, format: String = TIME_PATTERN): Long {
        if (TextUtils.isEmpty(timeStr)) {
            return 0
        }
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat(format).parse(timeStr)
        return calendar.timeInMillis
    }

    /**
     * Integer division drops any partial day: 90000000 ms (25 h) gives 1.
     */
    fun toDays(timeMillis: Long): Long {
        return timeMillis / (1000 * 60 * 60 * 24)
    }

    /**
     * Works like formatFriendlyDate, except for times today. Under 5 minutes old reads 刚刚, and
     * under an hour reads as whole minutes, so 1500000 ms elapsed gives 25分钟前. A future time today
     * has a negative duration and also reads 刚刚.
     */
    fun formatRelativeTime(timeMillis: Long): String? {
        return when {
            !isSameYear(timeMillis) -> {
                formatMillis(timeMillis, DATE_PATTERN)
                formatMillis(timeMillis, DATE_PATTERN)
            }

            DateUtils.isToday(timeMillis) -> {
                val duration = System.currentTimeMillis() - timeMillis
                when {
                    duration < 5 * 60 * 1000 -> "刚刚"
                    duration < 60 * 60 * 1000 -> "${duration / 1000 / 60}分钟前"
                    else -> formatMillis(timeMillis, HOUR_MINUTE_PATTERN)
                }
            }

            else -> {
                formatMillis(timeMillis, CHINESE_MONTH_DAY_PATTERN)
            }
        }
    }

    /**
     * Other years get full date and time, today gets hour and minute, and other days this year get
     * MM/dd.
     */
    fun formatChatTime(timeMillis: Long): String? {
        return when {
            !isSameYear(timeMillis) -> {
                formatLocalTime(timeMillis, DATE_PATTERN)
                formatMillis(timeMillis, DATE_TIME_PATTERN)
            }

            DateUtils.isToday(timeMillis) -> {
                val duration = System.currentTimeMillis() - timeMillis
                formatMillis(timeMillis, HOUR_MINUTE_PATTERN)
            }

            else -> {
                formatMillis(timeMillis, MONTH_DAY_PATTERN)
            }
        }
    }

    /**
     * The input is parsed with DATE_TIME_PATTERN. Times from today are prefixed with 今天 and show
     * only HH:mm:ss, while other days keep the full pattern.
     */
    fun formatDisplayTime(time: String): String {
        if (TextUtils.isEmpty(time)) {
            return ""
        }
        val timeMillis: Long = parseToMillis(time, DATE_TIME_PATTERN)
        return if (DateUtils.isToday(timeMillis)) {
            "今天 " + formatMillis(timeMillis, TIME_PATTERN)
        } else {
            formatMillis(timeMillis, DATE_TIME_PATTERN).toString()
        }
    }

    /**
     * Converts to a 12-hour clock with (hour + 11) % 12 + 1, so hour 0 becomes 12 AM, 12 stays 12
     * PM and 13 becomes 1 PM. Both fields are zero-padded, so 9:05 gives "09:05 AM".
     */
    fun formatAmPm(mDate: Date): String {
        val hour = mDate.hours
        var minutes: String?
        minutes = mDate.minutes.let {
            if (it > 9) {
                "$it"
            } else {
                "0$it"
            }
        }
        return if (hour >= 12) {
            StringUtils.padZero("${(hour + 11) % 12 + 1}") + ":" + StringUtils.padZero(minutes) + " " + PM_MARKER
        } else {
            StringUtils.padZero("${(hour + 11) % 12 + 1}") + ":" + StringUtils.padZero(minutes) + " " + AM_MARKER
        }
    }

    /**
     * Subtracts the default zone's raw offset before formatting, and formatting adds that zone
     * offset back. Outside daylight saving, the output therefore shows the instant as in UTC:
     * 3600000 in a UTC+8 zone formats as 01:00:00 with TIME_PATTERN.
     */
    fun formatLocalTime(utcTimeMillis: Long, format: String): String {
        return try {
            val sdf = SimpleDateFormat(format)
            val localTime = utcTimeMillis - TimeZone.getDefault().rawOffset
            sdf.format(localTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Parses with DATE_TIME_PATTERN and re-formats with the given pattern. Unparseable input
     * throws ParseException instead of returning null.
     */
    @SuppressLint("SimpleDateFormat")
    fun convertDateFormat(date: String, format: String): String? {
        val pmIndex = SimpleDateFormat(DATE_TIME_PATTERN)
        val mDate = pmIndex.parse(date)
        return if (mDate == null) null else formatDate(mDate, format)
    }

    /**
     * A pattern SimpleDateFormat rejects is logged and gives null, the same as in formatMillis.
     */
    fun formatDate(date: Date, format: String): String? {
        val sdf = SimpleDateFormat(format)
        var formatted: String? = null
        return try {
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            formatted
        }
    }

    fun formatMillis(timeMillis: Long, format: String): String? {
        var formatted: String? = null
        return try {
            SimpleDateFormat(format).format(timeMillis)
        } catch (e: Exception) {
            e.printStackTrace()
            formatted
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun normalizeToMinute(timeStr: String): String {
        val sdf = SimpleDateFormat(MINUTE_PATTERN)
        return try {
            sdf.format(sdf.parse(timeStr))
        } catch (e: Exception) {
            e.printStackTrace()
            sdf.format(Date())
        }
    }

    /**
     * Relies on formatLocalTime cancelling the zone offset, so 3725 seconds gives 01:02:05.
     * Durations of a day or more wrap: 90000 seconds gives 01:00:00.
     */
    fun formatSecondsAsClock(totalSeconds: Long): String {
        return formatLocalTime(totalSeconds * 1000, TIME_PATTERN)
    }

    /**
     * Expects at least three colon-separated integer fields. Fewer fields return 0, extra fields
     * are ignored, and non-numeric fields throw NumberFormatException. Long arithmetic gives
     * "01:02:03" as 3723000.
     */
    fun parseDurationToMillis(timeStr: String?): Long {
        if (timeStr == null) {
            return 0
        }
        val fields = timeStr.split(":")
        if (fields.size < 3) {
            return 0
        }

        val hours = fields[0].toInt()
        val minutes = fields[1].toInt()
        val seconds = fields[2].toInt()
        val millis = hours * 3600L * 1000 + minutes * 60L * 1000 + seconds * 1000L
        return millis
    }

    /**
     * Returns null, after logging, when the pattern is rejected.
     */
    fun formatCurrentTime(format: String): String? {
        return try {
            val sdf = SimpleDateFormat(format)
            sdf.format(System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * True once the duration reaches 86400000 ms; shorter or negative durations give false.
     */
    fun isAtLeastOneDay(durationMillis: Long): Boolean {
        return durationMillis / (1000 * 60 * 60 * 24) > 0
    }
}
