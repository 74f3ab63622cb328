/*
 * Tracks completion for a CompletionSignal: whenDone reads the done flag and either runs the
 * callback at once or appends it to listeners. Both steps happen under lock, so a check and its
 * add happen as one step.
 */
package app.async;

import d8.CompletionSignal;

import java.util.ArrayList;
import java.util.List;

public final class ListenableTask extends CompletionSignal {

    /**
     * Guarded by lock inside whenDone().
     */
    public final List<Runnable> listeners;
    public final Object lock = new Object();
    public boolean done = false;

    public ListenableTask() {
        listeners = new ArrayList<>();
    }

    @Override
    public final boolean isDone() {
        return done;
    }

    // Runs the callback right away once done, otherwise queues it.
    @Override
    public final CompletionSignal whenDone(Runnable runnable) {
        synchronized (lock) {
            if (done) {
                // Runs on the calling thread with lock still held, so a slow callback delays other
                // registrations.
                runnable.run();
            } else {
                listeners.add(runnable);
            }
            return this;
        }
    }

}
