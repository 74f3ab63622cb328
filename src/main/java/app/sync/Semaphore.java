/*
 * Declares permit-based access: a permit count query, a non-waiting try, a continuation-taking
 * acquire, and release.
 */
package app.sync;

import mh.Unit;

import th.Continuation;

import xl.NonNull;
import xl.Nullable;

public interface Semaphore {
    int getPermits();
    boolean tryAcquire();
    @Nullable Object acquire(@NonNull Continuation<? super Unit> continuation);
    void release();
}
