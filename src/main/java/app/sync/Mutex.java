/*
 * Declares a lock whose operations take an optional owner object. isLocked and holdsLock query
 * state, tryLock attempts without waiting, lock takes a Continuation and returns a nullable
 * Object, and unlock releases. MutexDefaults supplies static forms of lock, tryLock and unlock
 * that resolve an omitted owner before calling the instance method.
 */
package app.sync;

import gj.SelectClause2;

import mh.Unit;

import th.Continuation;

import xl.NonNull;
import xl.Nullable;

public interface Mutex {
    boolean isLocked();

    boolean tryLock(@Nullable Object obj);

    boolean holdsLock(@NonNull Object obj);

    @Nullable
    Object lock(@Nullable Object obj, @NonNull Continuation<? super Unit> continuation);

    @NonNull
    SelectClause2<Object, Mutex> getOnLock();

    void unlock(@Nullable Object obj);

    public static final class MutexDefaults {
        // Carries the deprecation of getOnLock.
        @kotlin.Deprecated(level = kotlin.DeprecationLevel.WARNING, message = "Mutex.onLock deprecated without replacement. For additional details please refer to #2794")
        public static void getOnLockAnnotations() {
        }

        public static Object lock(Mutex mutex, Object owner, Continuation continuation,
                int mask, Object obj) {
            // A non-null trailing argument throws UnsupportedOperationException before the mask is
            // examined; the same holds in tryLock and unlock.
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: lock");
            }
            // Bit 0 of mask marks an omitted owner, which becomes null. For example, mask 1 with
            // owner "a" calls lock(null, continuation), while mask 0 passes "a" through. Higher
            // bits are ignored.
            if ((mask & 1) != 0) {
                owner = null;
            }
            return mutex.lock(owner, continuation);
        }

        public static boolean tryLock(Mutex mutex, Object owner, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: tryLock");
            }
            // Same rule as in lock: an odd mask replaces the owner with null before delegating.
            if ((mask & 1) != 0) {
                owner = null;
            }
            return mutex.tryLock(owner);
        }

        public static void unlock(Mutex mutex, Object owner, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: unlock");
            }
            // An odd mask again means the owner was omitted, so unlock receives null.
            if ((mask & 1) != 0) {
                owner = null;
            }
            mutex.unlock(owner);
        }
    }
}
