package app.callbacks;

import androidx.annotation.Nullable;

import androidx.appcompat.view.ActionMode;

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
    void onSupportActionModeStarted(ActionMode mode);

    /**
     * Called when a support Action Mode has finished.
     *
     * @param mode the action mode that just finished.
     */
    void onSupportActionModeFinished(ActionMode mode);

    /**
     * Called when the window is being asked to start a support action mode.
     *
     * @param callback App compat Callback object for controlling the action mode.
     *
     * @return The action mode that was started, or null if the system should show its own UI.
     */
    @Nullable
    ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback);
}
