/*
 * Deprecated, library-group-restricted interface that adds nothing to n_2.
 */
package viewmodel;

import androidx.annotation.RestrictTo;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface LegacyLifecycleOwner extends androidx.lifecycle.n_2 {

}
