/*
 * Keeps one shared, lazily created object holding two optional callbacks. One takes a Fragment and
 * a String; the other takes a Fragment, an ImageView and a String. Code that registers a callback
 * and code that invokes it reach the same object through getInstance, which builds it on first
 * use. A null callback field means nothing is registered.
 */
package app.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FragmentCallbacks {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that the unlocked first read in Companion.getInstance sees a fully built object
     * published by another thread.
     */
    @Nullable
    private static volatile FragmentCallbacks instance;
    @Nullable
    private Function2<? super Fragment, ? super String, Unit> stringCallback;
    @Nullable
    private Function3<? super Fragment, ? super ImageView, ? super String, Unit> imageCallback;

    public final static FragmentCallbacks getInstance() {
        return Companion.getInstance();
    }

    /**
     * Replaces the shared object outright, and callbacks set on the previous one stay with it.
     * Passing null makes the next getInstance build a fresh, empty object.
     */
    public final static void setInstance(FragmentCallbacks instance) {
        FragmentCallbacks.instance = instance;
    }

    @Nullable
    public final Function2<Fragment, String, Unit> getStringCallback() {
        // The unchecked cast only narrows the wildcard type for callers; the stored reference is
        // returned as is.
        return (Function2<Fragment, String, Unit>) this.stringCallback;
    }

    @Nullable
    public final Function3<Fragment, ImageView, String, Unit> getImageCallback() {
        return (Function3<Fragment, ImageView, String, Unit>) this.imageCallback;
    }

    public final void setStringCallback(
            @Nullable Function2<? super Fragment, ? super String, Unit> function2) {
        this.stringCallback = function2;
    }

    public final void setImageCallback(
            @Nullable Function3<? super Fragment, ? super ImageView, ? super String, Unit> function3
    ) {
        this.imageCallback = function3;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker __constructor) {
            this();
        }

        @NotNull
        public final FragmentCallbacks getInstance() {
            FragmentCallbacks this_$iv = FragmentCallbacks.instance;
            if (this_$iv == null) {
                Companion this_$iv$iv = this;
                // Rereads under the Companion's lock, so two threads that both pass the first null
                // check still create only one object.
                synchronized (this_$iv$iv) {
                    this_$iv = FragmentCallbacks.instance;
                    if (this_$iv == null) {
                        FragmentCallbacks answer$iv = new FragmentCallbacks();
                        Companion this_$iv$iv$iv = FragmentCallbacks.Companion;
                        FragmentCallbacks.setInstance(answer$iv);
                        this_$iv = answer$iv;
                    }
                }
            }
            return this_$iv;
        }
    }
}
