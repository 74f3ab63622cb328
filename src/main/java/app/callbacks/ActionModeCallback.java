package app.callbacks;

import f.Nullable;

import n.SupportActionMode;

/**
 * App compat callback for App Compat Action Modes. You can use the methods here to receive
 * start/finish callbacks and intercept the general window callback for starting top-level
 * action modes.
 */
public interface ActionModeCallback {

    /**
     * Called when a support Action Mode has started.
     *
     * @param mode the new action mode.
     */
    void onSupportActionModeStarted(SupportActionMode mode);

    /**
     * Called when a support Action Mode has finished.
     *
     * @param mode the action mode that just finished.
     */
    void onSupportActionModeFinished(SupportActionMode mode);

    /**
     * Called when the window is being asked to start a support action mode.
     *
     * @param callback App compat Callback object for controlling the action mode.
     *
     * @return The action mode that was started, or null if the system should show its own UI.
     */
    @Nullable
    SupportActionMode onWindowStartingSupportActionMode(SupportActionMode.Callback callback);
}
