/*
 * Lazily inflates a layout into its host ViewGroup on first property read and caches the resulting
 * binding.
 */
package app.view.binding

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LayoutResViewBinding<V : ViewBinding>(
    @LayoutRes private val layoutRes: Int,
    private val viewBinder: (View) -> V
) : ReadOnlyProperty<ViewGroup, V> {

    private var binding: V? = null

    override fun getValue(thisRef: ViewGroup, property: KProperty<*>): V {
        if (binding == null) {
            // With a root passed, View.inflate attaches the layout and returns the root, so
            // viewBinder gets thisRef itself.
            binding = viewBinder(View.inflate(thisRef.context, layoutRes, thisRef))
        }
        return binding!!
    }
}
