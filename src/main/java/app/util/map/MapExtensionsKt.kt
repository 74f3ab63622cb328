@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.map

/**
 * Removes the entry for the specified key only if it is mapped to the specified [value].
 *
 * @return `true` if the entry was removed, `false` otherwise.
 */
@SinceKotlin("1.2")
@kotlin.internal.InlineOnly
public inline fun <K, V> MutableMap<out K, out V>.remove(key: K, value: V): Boolean = @Suppress("UNCHECKED_CAST") (this as MutableMap<K, V>).remove(key, value)

/**
 * Returns the value for the given key, or the [defaultValue] if there is no entry for the key in this map.
 */
@SinceKotlin("1.2")
@kotlin.internal.InlineOnly
public inline fun <K, V> Map<out K, V>.getOrDefaultValue(key: K, defaultValue: V): V = @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") (this as java.util.Map<K, V>).getOrDefault(key, defaultValue)
