package com.stone.destiny.utils

/**
 * Compares dotted version names such as "1.2.01".
 */
object VersionUtils {

    /**
     * True when version is min or later, comparing part by part as numbers ("1.2.10" > "1.2.9",
     * "1.2.01" == "1.2.1"); a missing part counts as 0. Null when either name has a part that is
     * not a number, so the caller decides what an unreadable version means.
     */
    fun isVersionAtLeast(version: String, min: String): Boolean? {
        val current = parse(version) ?: return null
        val required = parse(min) ?: return null
        for (i in 0 until maxOf(current.size, required.size)) {
            val a = current.getOrElse(i) { 0 }
            val b = required.getOrElse(i) { 0 }
            if (a != b) {
                return a > b
            }
        }
        return true
    }

    private fun parse(version: String): List<Int>? {
        val parts = version.trim().split(".")
        return parts.map { it.toIntOrNull() ?: return null }
    }
}
