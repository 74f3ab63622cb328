/*
 * ViewModel holding a map from string keys to u_2 values that keeps insertion order; getTags
 * returns the live map rather than a copy.
 */
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import nullness.NonNull;

public final class KeyedViewModel extends ViewModel {
    @NonNull
    private final Map<String, androidx.lifecycle.u_2> tags;

    public KeyedViewModel() {
        this.tags = new LinkedHashMap<>();
    }

    @NonNull
    public final Map<String, androidx.lifecycle.u_2> getTags() {
        return tags;
    }
}
