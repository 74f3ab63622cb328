/*
 * Lazily builds a view binding from the fragment's view on the first read and returns the cached
 * one after that. That first read also observes the view lifecycle. On destroy, the observer
 * removes itself and posts a reset, so the next view gets a fresh binding.
 */
package com.brideno.common.ext

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingProperty<V : ViewBinding>(
    private val viewBinder: (View) -> V
) : ReadOnlyProperty<Fragment, V> {

    private var binding: V? = null
    override fun getValue(thisRef: Fragment, property: KProperty<*>): V {

        if (binding == null) {

            thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    // 通过主线程消息队列延后清空 binding
                    Handler(Looper.getMainLooper()).post { binding = null }
                    thisRef.viewLifecycleOwner.lifecycle.removeObserver(this)
                }
            })

            // Must be read only while the view exists; otherwise viewLifecycleOwner or requireView
            // throws.
            binding = viewBinder(thisRef.requireView())
        }
        return binding!!
    }

}
