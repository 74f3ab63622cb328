package com.melrevo.base.utils

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

/**
 * 输入过滤器工具类
 */
object TextInputFilters {

    /**
     * 创建一个输入过滤器，过滤掉满足指定条件的字符
     *
     * @param filter 过滤条件，返回 true 表示应该过滤掉该字符
     * @return InputFilter 输入过滤器
     */
    private fun createFilter(filter: (Char) -> Boolean): InputFilter {
        // The returned text replaces source[start, end) even when nothing was dropped. An empty
        // result rejects the whole insertion.
        return InputFilter { source, start, end, dest, dstart, dend ->
            filterChars(filter, source, start, end, dest, dstart, dend)
        }
    }

    /**
     * 创建一个过滤换行符和空格的输入过滤器
     *
     * @return InputFilter 输入过滤器
     */
    fun newlineAndSpaceFilter(): InputFilter {
        // Uses the same predicate as whitespaceFilter(). Tab is kept.
        return createFilter(whitespacePredicate)
    }

    /**
     * 创建一个过滤无效字符的输入过滤器
     *
     * @return InputFilter 输入过滤器
     */
    fun invalidCharFilter(): InputFilter {
        // Keeps NUL, tab, LF, CR, characters from space up to below U+D800, and U+E000 to U+FFFD.
        // Everything else is removed, surrogate code units included.
        return createFilter(invalidCharPredicate)
    }

    /**
     * 创建一个过滤换行符和空格的输入过滤器
     *
     * @return InputFilter 输入过滤器
     */
    fun whitespaceFilter(): InputFilter {
        return createFilter(whitespacePredicate)
    }

    /**
     * 判断字符是否为无效字符（返回 true 表示需要过滤）
     */
    private val invalidCharPredicate: (Char) -> Boolean = { char ->
        char != Char(0) && char != '\t' && char != '\n' && char != '\r' &&
                !(char in ' '..<'\uD800') && !(char in '\uE000'..<'\uFFFE') &&
                !(char.code in 0x10000..<0x110000)
    }

    private val whitespacePredicate: (Char) -> Boolean = { char ->
        char in charArrayOf('\n', '\r', ' ')
    }

    // 汉字、数字和大小写字母
    private val cjkAlnumPredicate: (Char) -> Boolean = { char ->
        char in '\u4E00'..<'\u9FA6' || char in '0'..<':' ||
                char in 'A'..<'[' || char in 'a'..<'{'
    }

    /**
     * dest, dstart and dend are not read, so the result depends only on the inserted range. For
     * example, typing "a b" through whitespaceFilter() inserts "ab".
     */
    private fun filterChars(
        filter: (Char) -> Boolean,
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence {
        val sb = StringBuffer()

        // Only the inserted range is scanned. Characters outside start..end belong to the
        // surrounding text.
        for (i in start..<end) {
            val c = source[i]
            if (!filter(c)) {
                sb.append(c)
            }
        }

        // Styled input, such as pasted text or IME composing spans, keeps its spans instead of
        // arriving as plain text when no character was removed.
        if (source is Spanned && sb.length == end - start) {
            val ss = SpannableString(sb)
            TextUtils.copySpansFrom(source, start, end, null, ss, 0)
            return ss
        }

        return sb
    }
}
