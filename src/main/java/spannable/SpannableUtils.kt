package spannable

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle

/**
 * Span helpers. Every span object is set with SPAN_EXCLUSIVE_EXCLUSIVE; span objects must not be
 * shared between texts or ranges, because Android keeps only one range per object.
 */
object SpannableUtils {

    /**
     * The whole text with every span in spans.
     */
    fun applySpan(text: CharSequence, spans: Array<Any>): CharSequence = text.withSpans(spans)

    /**
     * Sets spans on every occurrence of target in text; the text itself is kept.
     */
    fun replaceSpan(text: CharSequence, target: String, spans: Array<Any>): CharSequence {
        var used = false
        return text.replaceWithSpans(Regex(Regex.escape(target))) {
            if (!used) {
                used = true
                spans
            } else {
                spans.map { span -> if (span is CharacterStyle) CharacterStyle.wrap(span) else span }.toTypedArray()
            }
        }
    }
}

fun CharSequence.withSpans(spans: Array<Any>): SpannableStringBuilder {
    val builder = SpannableStringBuilder(this)
    spans.forEach { builder.setSpan(it, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return builder
}

/**
 * This text followed by text, the spans covering only the appended part.
 */
fun CharSequence.appendWithSpans(text: CharSequence, spans: Array<Any>): SpannableStringBuilder {
    val builder = SpannableStringBuilder(this)
    val start = builder.length
    builder.append(text)
    spans.forEach { builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return builder
}

/**
 * For each match of regex, sets the spans that replaceSpan returns on the matched range. The text
 * is kept; spans already on it stay.
 */
fun CharSequence.replaceWithSpans(regex: Regex, replaceSpan: (MatchResult) -> Array<Any>): SpannableStringBuilder {
    val builder = SpannableStringBuilder(this)
    regex.findAll(this).forEach { match ->
        replaceSpan(match).forEach {
            builder.setSpan(it, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}

/**
 * Sets the span that replacement returns on each match of regex in text.
 */
fun replaceSpan(text: CharSequence, regex: Regex, replacement: (MatchResult) -> Any): CharSequence {
    return text.replaceWithSpans(regex) { arrayOf(replacement(it)) }
}

fun CharSequence.applySpan(vararg spans: Any): CharSequence = withSpans(arrayOf(*spans))
