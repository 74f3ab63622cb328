/*
 * Property delegate that keeps one value in memory. On each write it asks beforeChange first and
 * keeps the old value when that returns false; otherwise it stores the new value and then calls
 * afterChange with the old and new values.
 */
package app.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value: V = initialValue

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }


    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) return
        this.value = value
        afterChange(property, oldValue, value)
    }
}
