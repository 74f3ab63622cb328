/*
 * Keeps an extension entry point in package l3 that delegates to the savedstate module's own
 * version.
 */
package l3

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner

/**
 * HIDDEN removes it from source resolution, so the call below binds to the imported androidx
 * extension rather than to itself.
 */
@Deprecated(
    message = "Replaced by View.findViewTreeSavedStateRegistryOwner() from savedstate module",
    replaceWith = ReplaceWith(
        expression = "findViewTreeSavedStateRegistryOwner()",
        imports = ["androidx.savedstate.findViewTreeSavedStateRegistryOwner"],
    ),
    level = DeprecationLevel.HIDDEN,
)
fun View.findViewTreeSavedStateRegistryOwner(): SavedStateRegistryOwner? =
    findViewTreeSavedStateRegistryOwner()
