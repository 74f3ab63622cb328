package app.view.binding

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.brideno.common.ext.FragmentViewBindingProperty
import kotlin.properties.ReadOnlyProperty

/**
 * 使用ViewBinding
 */
fun <V: ViewBinding> Activity.activityViewBinding(
    viewInflater: (LayoutInflater) -> V
): ReadOnlyProperty<Activity, V> = ActivityViewBinding(viewInflater)

/**
 * 使用ViewBinding
 */
fun <V: ViewBinding> Dialog.dialogViewBinding(
    viewInflater: (LayoutInflater) -> V
): ReadOnlyProperty<Dialog, V> = DialogViewBinding(viewInflater)

/**
 * 使用ViewBinding
 */
fun <V: ViewBinding> ViewGroup.viewGroupViewBinding(
    @LayoutRes layoutRes: Int,
    viewBinder: (View) -> V
): ReadOnlyProperty<ViewGroup, V> = LayoutResViewBinding(layoutRes, viewBinder)

/**
 * 使用ViewBinding
 */
fun <V: ViewBinding> Fragment.fragmentViewBinding(
    viewBinder: (View) -> V
): ReadOnlyProperty<Fragment, V> = FragmentViewBindingProperty(viewBinder)
