package groupie.ui;

import androidx.annotation.NonNull;

/**
 * A callback interface for dispatching the most recent adapter value.
 */
public interface OnAdapterChangeListener {
    /**
     * @param adapter The current adapter
     */
    void onAdapterChanged(@NonNull com.xwray.groupie.GroupAdapter adapter);
}
