/*
 * Returns the shared Extras.Default instance for any i_2 and never reads the argument.
 */
package viewmodel;

import support.NonNull;
import viewmodelcore.Extras;

public final class LifecycleOwnerKt {
    @NonNull
    public static Extras getLifecycleScope(androidx.lifecycle.i_2 $this$lifecycleScope) {
        return Extras.Default.INSTANCE;
    }
}
