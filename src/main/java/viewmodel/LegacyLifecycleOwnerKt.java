/*
 * Returns an owner's registry as its j_2 by calling getLifecycleRegistry on it.
 */
package viewmodel;

import support.NonNull;

public final class LegacyLifecycleOwnerKt {
    @NonNull
    public static androidx.lifecycle.j_2 getLifecycle(LifecycleOwnerCompat $this$lifecycle) {
        return $this$lifecycle.getLifecycleRegistry();
    }
}
