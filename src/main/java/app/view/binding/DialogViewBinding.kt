package app.view.binding

import android.app.Dialog
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DialogViewBinding<V : ViewBinding>(
    private val viewInflater: (LayoutInflater) -> V
) : ReadOnlyProperty<Dialog, V> {

    private var binding: V? = null

    override fun getValue(thisRef: Dialog, property: KProperty<*>): V {
        // Return cached instance if available
        if (binding == null) {
            // As with the activity delegate, the dialog's content view is set only on the first
            // read of the property.
            binding = viewInflater(thisRef.layoutInflater).apply {
                // Set root view of view binding as content view
                thisRef.setContentView(root)
            }
        }
        return binding!!
    }
}
