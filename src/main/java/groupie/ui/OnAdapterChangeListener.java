package groupie.ui;

import f.e0_2;

/**
 * A callback interface for dispatching the most recent adapter value.
 */
public interface OnAdapterChangeListener {
    /**
     * @param adapter The current adapter
     */
    void onAdapterChanged(@e0_2 com.xwray.groupie.d_2 adapter);
}
