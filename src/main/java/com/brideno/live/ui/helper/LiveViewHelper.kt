/*
 * Base class for screen helpers that work through a ViewBinding. bindView stores the binding and
 * registers the helper as an observer of the host's lifecycle. onDestroy clears the binding, so
 * getBinding returns null before binding and after the host is destroyed.
 */
package com.brideno.live.ui.helper

import android.content.Context
import androidx.annotation.CallSuper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

open class LiveViewHelper<T : ViewBinding>(val context: Context) :
    DefaultLifecycleObserver {
    var binding: T? = null

    @JvmName("requireContext")
    fun getContext(): Context {
        return context
    }

    @JvmName("currentBinding")
    fun getBinding(): T? {
        return binding
    }

    @CallSuper
    open fun bindView(lifecycleOwner: LifecycleOwner, viewBinding: T) {
        binding = viewBinding
        // 监听宿主的生命周期
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        binding = null
    }
}
