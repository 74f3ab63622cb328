package app.view.binding

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityViewBinding<V : ViewBinding>(
    private val viewInflater: (LayoutInflater) -> V
) : ReadOnlyProperty<Activity, V> {

    private var binding: V? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): V {
        // Return cached instance if available
        if (binding == null) {
            // The first read inflates the layout and makes its root the activity's content view;
            // later reads reuse it without calling setContentView again.
            binding = viewInflater(thisRef.layoutInflater).apply {
                // Set root view of view binding as content view
                thisRef.setContentView(root)
            }
        }
        return binding!!
    }
}
