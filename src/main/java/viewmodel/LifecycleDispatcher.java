/*
 * Static hooks for each lifecycle step from create through destroy, each taking a d_2 and a
 * LifecycleOwner; every body is empty, so calling them has no effect.
 */
package viewmodel;

import androidx.lifecycle.d_2;

/**
 * 各生命周期回调的默认空实现。
 */
public final class LifecycleDispatcher {

    public static void dispatchOnCreate(d_2 activity, LifecycleOwner owner) {
    }

    public static void dispatchOnStart(d_2 activity, LifecycleOwner owner) {
    }

    public static void dispatchOnResume(d_2 activity, LifecycleOwner owner) {
    }

    public static void dispatchOnPause(d_2 activity, LifecycleOwner owner) {
    }

    public static void dispatchOnStop(d_2 activity, LifecycleOwner owner) {
    }

    public static void dispatchOnDestroy(d_2 activity, LifecycleOwner owner) {
    }

}
